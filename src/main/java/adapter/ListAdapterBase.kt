package adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a fixed list of [T] whose holders of type [VH] are bound by
 * [onBindPagedFoodItem]; subclasses create the holders.
 */
abstract class ListAdapterBase<T, VH : RecyclerView.ViewHolder>(
    private val items: List<T>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun onBindPagedFoodItem(holder: VH?, position: Int)

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindPagedFoodItem(holder as? VH, position)
}
