/*
 * Posts a feedback message for a feedback id as JSON parameters.
 */
package api.request

import com.foodsoul.data.ws.response.SuccessResponse
import json.JsonParams
import java.io.IOException

class FeedbackCommand(
    private val feedbackId: Int,
    private val message: String
) : BaseCommand<SuccessResponse>(
    SuccessResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): SuccessResponse {
        val params: JsonParams = JsonParams()
        // Sent under the keys "feedback_id" and "message".
        params.put("feedback_id", feedbackId)
        params.put("message", message)
        return api.feedback(params).execute().body()!!
    }
}
