package app.diff

import androidx.recyclerview.widget.DiffUtil
import diff.DiffItem

/** DiffUtil callback between two lists of [DiffItem]: same item by diffId, same content by hash. */
class DiffCallback(
    private val oldItems: List<DiffItem>,
    private val newItems: List<DiffItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].diffId == newItems[newItemPosition].diffId

    /**
     * Equal hashes mean no rebind, so a change the hash does not cover is not redrawn.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].hash == newItems[newItemPosition].hash
}
