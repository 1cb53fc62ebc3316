package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a list of [T]: subclasses create and bind the item holders, may change
 * the count ([getCount]) and the view types ([getViewType]).
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    val items: MutableList<T> = mutableListOf()

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindItemViewHolder(holder: VH, position: Int)

    open fun getCount(): Int = items.size

    open fun getViewType(position: Int): Int = 0

    fun getItem(position: Int): T = items[position]

    fun setItems(list: List<T>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        onCreateItemViewHolder(parent, viewType)

    final override fun onBindViewHolder(holder: VH, position: Int) = onBindItemViewHolder(holder, position)

    final override fun getItemCount(): Int = getCount()

    final override fun getItemViewType(position: Int): Int = getViewType(position)
}
