/*
 * Contract for a feedback screen, extending InputCallbacks. Results come in through the show and
 * update methods. User actions go out through the lambdas handed to the set...Listener methods,
 * and the list requests carry a FeedbackFilter.
 */
package app.feedback2

import app.feedback.FeedBackAdapter
import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import java.io.File

interface FeedbackView : InputCallbacks
{
    fun hasFeedbackItems(): Boolean
    fun clear()
    fun showMoreFeedBacks(result: FeedBackResponse)
    fun showFeedBackResult(result: FeedBackResponse)
    fun showSelectedImage(imageFile: File?)
    fun showOrderFeedbackResult(result: OrderFeedBackResponse)
    fun setSendFeedBackListener(sendFeedBackListener: (message: String, type: FeedBackType, image: File?, orderId: String?) -> Unit)
    fun setRequestMoreItemsListener(requestMoreItems: (filter: FeedbackFilter, limit: Int, lastId: String) -> Unit)
    fun setRequestFirstItemsListener(requestFirstItems: (FeedbackFilter, Int, Boolean, Boolean, Boolean) -> Unit)
    fun setImageSendClickListener(imageSendFeedBackClickListener: (shouldPick: Boolean) -> Unit)
    fun setAdapter(adapter: FeedBackAdapter?)
    fun scrollToPosition(position: Int)
    // Defaults let callers pass only showProgress, with loadCache true and clearCache false.
    fun updateItems(showProgress: Boolean, loadCache: Boolean = true, clearCache: Boolean = false)
    fun hideLoading()
}
