/*
 * Implements OrderDetailsView: the caller assigns the four click lambdas and calls showOrder,
 * onConfirm and onCancel. The buttons are wired once in onFinishInflate to call whichever lambda
 * is current when clicked, so a reassigned lambda takes effect without wiring the buttons again.
 * Each showOrder call rewrites every field, rebuilds the item rows and sets the visibility of the
 * pay, cancel and feedback buttons from that order.
 */
package com.foodsoul.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.android.ext.ResourceUtils
import app.android.ext.formatPrice
import app.android.ext.setVisibilityState
import app.order.OrderStatusHelper
import app.time.DateFormatter
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.payment.PaymentStatusManager
import order.history.ui.BasketItemViewHolder
import order.history.ui.OrderDetailsView
import ru.foodsoul.c7802.R
import java.util.Locale

/**
 * One order of the history (root of fragment_history_details): number, date, status, address, payment,
 * its items and sums, and the buttons to repeat it, pay it (unpaid web order), cancel it (not yet in the
 * kitchen) and review it (done).
 */
class HistoryDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), OrderDetailsView {

    /**
     * These default to no-ops, so a click before assignment does nothing.
     */
    override var repeatClick: () -> Unit = {}
    override var cancelClick: () -> Unit = {}
    override var writeFeedback: () -> Unit = {}
    override var payClick: () -> Unit = {}

    /**
     * A fixed pattern with the device's default locale.
     */
    private val dateFormatter = DateFormatter("dd.MM.yyyy HH:mm", Locale.getDefault())

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<View>(R.id.history_details_repeat).setOnClickListener { repeatClick() }
        findViewById<View>(R.id.history_details_cancel).setOnClickListener { cancelClick() }
        findViewById<View>(R.id.history_details_feedback).setOnClickListener { writeFeedback() }
        findViewById<View>(R.id.history_details_pay).setOnClickListener { payClick() }
    }

    override fun showOrder(order: Order) {
        // A missing number shows "№" alone.
        text(R.id.history_details_number).text = "№${order.number.orEmpty()}"
        text(R.id.history_details_date).text = order.date?.let { dateFormatter.format(it) }.orEmpty()
        text(R.id.history_details_status).apply {
            text = OrderStatusHelper.getStatusText(order)
            setTextColor(OrderStatusHelper.getStatusColor(context, order))
        }
        text(R.id.history_details_address).text = order.address.orEmpty()
        text(R.id.history_details_payment).text = order.payment?.name.orEmpty()

        val items = findViewById<LinearLayout>(R.id.history_details_items)
        // Old rows are removed first so that a repeated showOrder does not duplicate items.
        items.removeAllViews()
        val inflater = LayoutInflater.from(context)
        order.cartOrder.items.forEach { item ->
            val row = inflater.inflate(R.layout.list_item_history_details_basket, items, false)
            items.addView(row)
            BasketItemViewHolder(row).bind(item)
        }

        // Only sums above zero are listed, one per line: delivery 150, discount 0 and no bonuses
        // give a single delivery line, and none at all gives an empty text.
        text(R.id.history_details_sums).text = listOfNotNull(
            order.deliveryCost?.takeIf { it > 0 }?.let { sumLine(R.string.hint_order_delivery_price, it) },
            order.discount?.takeIf { it > 0 }?.let { sumLine(R.string.hint_order_discount, it) },
            order.bonusesWithdraw?.takeIf { it > 0 }?.let { sumLine(R.string.hint_order_bonuses_withdraw, it) },
        ).joinToString("\n")
        // A missing total is shown as zero.
        text(R.id.history_details_total).text = (order.total ?: 0.0).formatPrice()

        // The pay button follows PaymentStatusManager, the cancel button follows CANCELLABLE, and
        // the feedback button shows only for the status "done".
        findViewById<View>(R.id.history_details_pay).setVisibilityState(PaymentStatusManager.isWaitingForPaymentOrder(order))
        findViewById<View>(R.id.history_details_cancel).setVisibilityState(order.status in CANCELLABLE)
        findViewById<View>(R.id.history_details_feedback).setVisibilityState(order.status == "done")
    }

    override fun onConfirm() {
        // Shows the progress while the caller's request runs; onCancel hides it again.
        findViewById<ProgressBar>(R.id.history_details_progress).setVisibilityState(true)
    }

    override fun onCancel() {
        findViewById<ProgressBar>(R.id.history_details_progress).setVisibilityState(false)
    }

    private fun text(id: Int): TextView = findViewById(id)

    /**
     * Places the resource title and the formatted sum on one line, separated by a space.
     */
    private fun sumLine(titleRes: Int, sum: Double) = "${ResourceUtils.getString(titleRes)} ${sum.formatPrice()}"

    /**
     * Statuses are compared as exact strings against the order's status.
     */
    private companion object {
        /** Statuses of an order not yet in the kitchen. */
        val CANCELLABLE = listOf("creation", "not_processed", "confirmed")
    }
}
