package adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a fixed list of [T] whose holders of type [VH] are bound by
 * [onBindItem]; subclasses create the holders.
 */
abstract class ListAdapterBase<T, VH : RecyclerView.ViewHolder>(
    private val items: List<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun onBindItem(holder: VH?, position: Int)

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * VH is erased at run time, so this cast checks only against RecyclerView.ViewHolder and
     * onBindItem gets the holder as given.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindItem(holder as? VH, position)
}
