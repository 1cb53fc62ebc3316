/*
 * Fetches order feedback data; the call takes no parameters.
 */
package api.request

import com.foodsoul.data.ws.response.OrderFeedBackResponse
import java.io.IOException

class OrderFeedbackCommand : BaseCommand<OrderFeedBackResponse>(
    OrderFeedBackResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): OrderFeedBackResponse {
        return api.orderFeedback().execute().body()!!
    }
}
