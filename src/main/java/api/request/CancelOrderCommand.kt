/*
 * Sends a cancel request for one order id and returns the decoded response.
 */
package api.request

import com.foodsoul.data.ws.response.CancelOrderResponse
import java.io.IOException

class CancelOrderCommand(
    private val orderId: String
) : BaseCommand<CancelOrderResponse>(
    CancelOrderResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): CancelOrderResponse {
        // A null body throws through `!!`.
        return api.cancelOrder(orderId).execute().body()!!
    }
}
