/*
 * Fetches one page of order history after a given id.
 */
package api.request

import com.foodsoul.data.ws.response.OrderHistoryResponse
import java.io.IOException

class OrderHistoryCommand(
    private val lastId: String?,
    private val limit: Int
) : BaseCommand<OrderHistoryResponse>(
    OrderHistoryResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): OrderHistoryResponse {
        // The API takes limit before lastId, which is the reverse of the constructor order.
        return api.orderHistory(limit, lastId).execute().body()!!
    }
}
