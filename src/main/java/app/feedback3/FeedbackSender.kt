/*
 * Forwards status queries and feedback sends to one optional listener installed with setListener;
 * a later call replaces it. Until a listener is set, statusFor returns NOT_OPEN, isAvailable
 * returns null and sendFeedback does nothing.
 */
package app.feedback3

import com.foodsoul.data.dto.AppFragmentStatus
import com.foodsoul.data.dto.push.FeedbackType

class FeedbackSender {
    private var listener: FeedbackListener? = null

    fun statusFor(message: String?): AppFragmentStatus =
        listener?.statusFor(message) ?: AppFragmentStatus.NOT_OPEN

    fun sendFeedback(id: String?, feedback: FeedbackType) {
        listener?.sendFeedback(id, feedback)
    }

    fun isAvailable(): Boolean? =
        listener?.isAvailable()

    fun setListener(param: FeedbackListener) {
        listener = param
    }

    interface FeedbackListener {
        fun statusFor(message: String?): AppFragmentStatus
        fun sendFeedback(id: String?, feedback: FeedbackType)
        fun isAvailable(): Boolean?
    }
}
