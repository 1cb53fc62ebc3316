/*
 * Requests a page of feedback using limit and lastId, chooses the client-only or all-feedback
 * target from the filter, and sorts the returned list in place by date, oldest first. The cache
 * key joins the filter, limit and lastId, so each page and filter is cached separately.
 */
package api.request

import app.feedback2.FeedbackFilter
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedbackFor
import com.foodsoul.data.ws.response.FeedBackResponse
import kotlin.comparisons.compareValues

class FeedBacksCommand(private val userType: FeedbackFilter, private val limit: Int, private val lastId: String?) : BaseCommand<FeedBackResponse>(FeedBackResponse::class.java) {

    override val cacheKey: String get() = "GetFeedBacksCommand_" + userType + limit + lastId

    override fun execute(): FeedBackResponse {
        // Only FEEDBACK_USER maps to CLIENT; every other filter value asks for ALL.
        val feedbackFor = if (userType == FeedbackFilter.FEEDBACK_USER) FeedbackFor.CLIENT else FeedbackFor.ALL

        val response = api.getFeedBacks(limit, lastId, timestamp, feedbackFor.lowerName).execute().body()!!
        sortFeedBacks(response)
        return response
    }

    /**
     * A null or empty list is returned as is.
     */
    private fun sortFeedBacks(response: FeedBackResponse) {
        if (response.feedBacks == null) return
        if (response.feedBacks!!.isEmpty()) return

        response.feedBacks!!.sortWith(FeedBackDateComparator())
    }

    class FeedBackDateComparator : Comparator<FeedBack> {
        override fun compare(msg1: FeedBack, msg2: FeedBack): Int {
            // compareValues places a null date before any non-null date.
            return compareValues(msg1.date, msg2.date)
        }

    }
}
