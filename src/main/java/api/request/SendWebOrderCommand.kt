/*
 * Posts the given JSON to the web-order endpoint and returns its parsed response; a missing body
 * throws at the !! assertion.
 */
package api.request

import com.foodsoul.data.ws.response.SendWebOrderResponse
import json.JsonParams

class SendWebOrderCommand(private val body: JsonParams) : BaseCommand<SendWebOrderResponse>(SendWebOrderResponse::class.java) {

    override fun execute(): SendWebOrderResponse {
        return api.sendWebOrder(body).execute().body()!!
    }
}
