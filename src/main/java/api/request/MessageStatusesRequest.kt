/*
 * Sends a body of message ids and returns their chat statuses; a null response body throws
 * NullPointerException.
 */
package api.request

import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.ws.response.MessageStatusesResponse

class MessageStatusesRequest(private val messageIds: MessageStatusBody) : BaseCommand<MessageStatusesResponse>(MessageStatusesResponse::class.java) {

    override fun execute(): MessageStatusesResponse {
        return api.messageStatuses(messageIds).execute().body()!!
    }
}
