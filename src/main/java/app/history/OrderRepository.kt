package app.history

import app.order.OrderStatusHelper
import app.prefs.BasePrefs
import com.foodsoul.data.dto.feedback.OrderFeedback
import com.foodsoul.data.dto.history.Order

/**
 * The client's orders as the history last loaded them (kept for the details screen and the home-screen
 * widget) and the order the client chose to review.
 */
object OrderRepository : BasePrefs() {

    override val prefsName: String
        get() = "order_history_pref"

    private var cachedOrders: List<Order>? = null

    /** The orders of the history, newest first. */
    var orders: List<Order>
        get() = cachedOrders ?: getObject(KEY_ORDERS, Array<Order>::class.java)?.toList().orEmpty().also { cachedOrders = it }
        set(value) {
            cachedOrders = value
            setString(KEY_ORDERS, toJson(value.toTypedArray()))
        }

    /** The order the client wants to write a review of, for the reviews screen. */
    var feedback: OrderFeedback? = null

    fun getOrder(id: String?): Order? = orders.firstOrNull { it.id != null && it.id == id }

    /** Puts a fresh copy of one order in place of the old one. */
    fun updateOrder(order: Order) {
        orders = orders.map { if (it.id == order.id) order else it }
    }

    /** The newest order still in progress, for the widget. */
    fun currentOrder(): Order? = orders.firstOrNull { OrderStatusHelper.isInProgress(it) }

    fun saveFeedback(feedback: OrderFeedback) {
        this.feedback = feedback
    }

    override fun clear() {
        cachedOrders = null
        feedback = null
        super.clear()
    }

    private const val KEY_ORDERS = "KEY_ORDERS"
}
