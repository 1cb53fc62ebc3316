/*
 * Asks the server for the state of a web order, sending the order id with the action "check".
 */
package api.request

import com.foodsoul.data.ws.response.SendWebOrderResponse
import json.JsonParams
import java.io.IOException

class CheckWebOrderCommand(
    private val orderId: String
) : BaseCommand<SendWebOrderResponse>(
    SendWebOrderResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): SendWebOrderResponse {
        val params: JsonParams = JsonParams()

        params.put("order_id", orderId)
        // The action value tells this call apart from other uses of the same endpoint.
        params.put("action", "check")
        return api.checkWebOrder(params).execute().body()!!
    }
}
