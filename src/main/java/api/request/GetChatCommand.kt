/*
 * Posts the given JSON body to the chat endpoint and returns the parsed chat response unchanged.
 */
package api.request

import com.foodsoul.data.ws.response.GetChatResponse
import json.JsonParams

class GetChatCommand(private val body: JsonParams) : BaseCommand<GetChatResponse>(GetChatResponse::class.java) {

    override fun execute(): GetChatResponse {
        return api.getChat(body).execute().body()!!
    }
}
