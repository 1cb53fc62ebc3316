/*
 * Sends text feedback with a status and an order id, with no attachment.
 */
package api.request

import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.SendFeedBackResponse
import java.util.Locale

class SendFeedbackRequest(private val text: String, private val status: FeedBackType, private val orderId: String) : BaseCommand<SendFeedBackResponse>(SendFeedBackResponse::class.java) {

    override fun execute(): SendFeedBackResponse {
        // The enum name is lowercased with Locale.US so the value is the same on every device
        // locale, e.g. a constant ABC is sent as "abc".
        return api.sendFeedback(text, status.name.lowercase(Locale.US), orderId).execute().body()!!
    }
}
