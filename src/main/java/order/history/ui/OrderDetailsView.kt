package order.history.ui

import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.history.Order

interface OrderDetailsView : InputCallbacks {
    fun showOrder(order: Order)

    fun setRepeatClick(action: () -> Unit)
    fun setCancelClick(action: () -> Unit)
    fun setWriteFeedback(action: () -> Unit)
    fun setPayClick(action: () -> Unit)
}
