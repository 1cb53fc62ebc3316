/*
 * Fetches the history entry for a single order id.
 */
package api.request

import com.foodsoul.data.ws.response.OrderHistoryResponse
import java.io.IOException

class OrderByIdCommand(
    private val orderId: String
) : BaseCommand<OrderHistoryResponse>(
    OrderHistoryResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): OrderHistoryResponse {
        return api.orderById(orderId).execute().body()!!
    }
}
