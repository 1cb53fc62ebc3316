/*
 * bind stores the order and fills the texts, and the pay and map click handlers read that stored
 * order when clicked. Pay and map buttons appear only when there is an order and the matching
 * listener, so updateButtons runs from bind and from each setter and the order in which they are
 * called does not matter. The expanded state lives in the view and is not reset by bind, so a
 * reused row keeps it until setExpanded is called.
 */
package com.foodsoul.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.formatPrice
import app.android.ext.setVisibilityState
import app.order.OrderStatusHelper
import app.time.DateFormatter
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentStatusManager
import history.OrderHistoryAdapter
import ru.foodsoul.c7802.R
import java.util.Locale

/**
 * A row of the order history: number, date, status and total; it opens to show the address and the items,
 * and offers to pay an unpaid web order and to follow the courier of an order on its way.
 */
open class HistoryOrderItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val dateFormatter = DateFormatter("dd.MM.yyyy HH:mm", Locale.getDefault())
    /**
     * Null until the first bind; the pay and map clicks do nothing before that.
     */
    private var order: Order? = null
    private var expanded = false
    private var expandListener: OrderHistoryAdapter.ExpandListener? = null
    private var mapClickListener: ((String) -> Unit)? = null
    private var payClickListener: ((String, Payment) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<View>(R.id.history_order_expand).setOnClickListener {
            // The state is toggled first so that the listener receives the new value.
            setExpanded(!expanded, true)
            expandListener?.onExpandChanged(expanded)
        }
        findViewById<View>(R.id.history_order_pay).setOnClickListener {
            // Paying needs the order, its id and its payment; if any of them is missing the click
            // is ignored.
            val order = order ?: return@setOnClickListener
            val id = order.id ?: return@setOnClickListener
            order.payment?.let { payClickListener?.invoke(id, it) }
        }
        findViewById<View>(R.id.history_order_map).setOnClickListener {
            order?.id?.let { mapClickListener?.invoke(it) }
        }
    }

    fun bind(order: Order, onClick: () -> Unit) {
        this.order = order
        // A click on the whole row runs onClick, apart from the buttons, which have their own
        // listeners.
        setOnClickListener { onClick() }
        text(R.id.history_order_number).text = "№${order.number.orEmpty()}"
        text(R.id.history_order_date).text = order.date?.let { dateFormatter.format(it) }.orEmpty()
        text(R.id.history_order_status).apply {
            text = OrderStatusHelper.getStatusText(order)
            setTextColor(OrderStatusHelper.getStatusColor(context, order))
        }
        text(R.id.history_order_total).text = (order.total ?: 0.0).formatPrice()
        text(R.id.history_order_address).text = order.address.orEmpty()
        // One line per item, such as "Pizza × 2"; a missing name leaves only "× 2".
        text(R.id.history_order_items).text = order.cartOrder.items.joinToString("\n") { "${it.name.orEmpty()} × ${it.count}" }
        updateButtons()
    }

    fun setExpandListener(listener: OrderHistoryAdapter.ExpandListener) {
        expandListener = listener
    }

    /** Shows or hides the address and the items. */
    fun setExpanded(expanded: Boolean, animate: Boolean) {
        this.expanded = expanded
        findViewById<View>(R.id.history_order_details).setVisibilityState(expanded)
    }

    fun setMapClickListener(listener: ((String) -> Unit)?) {
        mapClickListener = listener
        updateButtons()
    }

    fun setPayClickListener(listener: ((String, Payment) -> Unit)?) {
        payClickListener = listener
        updateButtons()
    }

    /**
     * The order is copied to a local so that it can be smart-cast to non-null in both checks.
     */
    private fun updateButtons() {
        val order = order
        findViewById<View>(R.id.history_order_pay).setVisibilityState(
            order != null && payClickListener != null && PaymentStatusManager.isWaitingForPaymentOrder(order)
        )
        findViewById<View>(R.id.history_order_map).setVisibilityState(
            order != null && mapClickListener != null && order.status == "in_transit"
        )
    }

    /**
     * Protected so that subclasses can fill their own fields in the same row layout.
     */
    protected fun text(id: Int): TextView = findViewById(id)
}
