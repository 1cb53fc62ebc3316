/*
 * Function object for an order-history response: it binds the first order whose id equals orderId
 * into the fragment, and does nothing when orders is null or nothing matches.
 */
package app.orders

import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.ws.response.OrderHistoryResponse

class OrderByIdCallback(
    private val orderId: String,
    private val fragment: OrderDetailsFragment
) : (OrderHistoryResponse) -> Unit {

    override fun invoke(result: OrderHistoryResponse) = handleHistory(result)

    private fun handleHistory(result: OrderHistoryResponse) {
        val order: Order? = result.orders?.find { it.id == orderId }
        if (order != null) {
            fragment.bindOrderFrom(order)
        }
    }
}
