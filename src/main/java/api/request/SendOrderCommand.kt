/*
 * Submits the order JSON to the send-order endpoint and returns the parsed response without
 * further handling.
 */
package api.request

import com.foodsoul.data.ws.response.SendOrderResponse
import json.JsonParams

class SendOrderCommand(private val order: JsonParams) : BaseCommand<SendOrderResponse>(SendOrderResponse::class.java) {
    override fun execute(): SendOrderResponse {
        return api.sendOrder(order).execute().body()!!
    }
}
