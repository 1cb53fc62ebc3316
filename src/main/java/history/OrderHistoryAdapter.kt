/*
 * Backs the order history list with two row layouts. Orders for which
 * OrderStatusHelper.isCountingDown is true use the timed row (type 1), and all others use the
 * plain row (type 0). Each holder binds its order and restores the expanded state from expandedIds
 * by order id. It then hands the row the current map and pay listeners. Each row's expand listener
 * writes back into the same set, so expansion survives view recycling.
 */
package history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.order.OrderStatusHelper
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.presentation.feature.history.view.HistoryOrderItemView
import com.foodsoul.presentation.feature.history.view.HistoryTimeOrderItemView

import adapter.BaseListAdapter
import ru.foodsoul.c7802.R

class OrderHistoryAdapter : BaseListAdapter<Order, RecyclerView.ViewHolder>() {

    /**
     * Read only when a row's click lambda runs, so it must be assigned before the first click.
     */
    lateinit var listener: (Order) -> Unit
    var mapClickListener: ((String) -> Unit)? = null
        set(value) {
            // Rebinds every row so already bound views receive the new listener.
            field = value
            notifyDataSetChanged()
        }
    var payClickListener: ((String, Payment) -> Unit)? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Created once as a bound reference and given to timed rows, so a row can refresh its own
     * position.
     */
    private val updateItemReference = this::updateItem
    /**
     * Orders with a null id are never stored here, and their rows keep whatever expanded state the
     * recycled view had.
     */
    private val expandedIds = mutableSetOf<String>()

    private fun updateItem(adapterPosition: Int) = notifyItemChanged(adapterPosition)

    /**
     * Any other holder type is left unbound.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is OrderViewHolder -> holder.bind(getItem(position))
        is TimeOrderViewHolder -> holder.bind(getItem(position))
        else -> {}
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return if (viewType == 1) {
            val view = layoutInflater.inflate(R.layout.list_item_history_order_time, parent, false)

            TimeOrderViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.list_item_history_order, parent, false)

            OrderViewHolder(view)
        }
    }

    override fun getViewType(position: Int) = if (OrderStatusHelper.isCountingDown(getItem(position))) 1 else 0

    inner class TimeOrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var order: Order? = null
        private val orderView = view as HistoryTimeOrderItemView

        init {
            orderView.setExpandListener(object : OrderHistoryAdapter.ExpandListener {
                override fun onExpandChanged(expand: Boolean) {
                    // Reads the order from the latest bind, so the listener set once in init
                    // follows the holder through recycling.
                    order?.id?.let { if (expand) expandedIds.add(it) else expandedIds.remove(it) }
                }
            })
        }

        fun bind(item: Order) {
            order = item
            // Passes the adapter position at bind time, which the view can later hand to
            // updateItemReference.
            orderView.bind(item, { listener(item) }, updateItemReference, adapterPosition)
            item.id?.let { orderView.setExpanded(expandedIds.contains(it), false) }
            orderView.setMapClickListener(mapClickListener)
            orderView.setPayClickListener(payClickListener)
        }
    }

    inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var order: Order? = null
        private val orderView = view as HistoryOrderItemView

        init {
            orderView.setExpandListener(object : ExpandListener {
                override fun onExpandChanged(expand: Boolean) {
                    order?.id?.let { if (expand) expandedIds.add(it) else expandedIds.remove(it) }
                }
            })
        }

        fun bind(item: Order) {
            order = item
            orderView.bind(item) { listener(item) }
            item.id?.let { orderView.setExpanded(expandedIds.contains(it), false) }
            orderView.setMapClickListener(mapClickListener)
            orderView.setPayClickListener(payClickListener)
        }
    }

    interface ExpandListener {
        fun onExpandChanged(expand: Boolean)
    }
}
