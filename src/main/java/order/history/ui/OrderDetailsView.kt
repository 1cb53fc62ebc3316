/*
 * Order details screen contract: shows an order and exposes settable repeat, cancel, feedback and
 * pay handlers.
 */
package order.history.ui

import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.history.Order

interface OrderDetailsView : InputCallbacks {
    fun showOrder(order: Order)

    var repeatClick: () -> Unit
    var cancelClick: () -> Unit
    var writeFeedback: () -> Unit
    var payClick: () -> Unit
}
