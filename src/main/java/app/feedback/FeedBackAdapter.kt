/*
 * Turns a list of FeedBack items into a RecyclerView whose first row is always a send-feedback
 * form, followed by one row per item. The adapter stores listener lambdas and a FeedbackFilter set
 * from outside, and each view holder reads them when it binds. Setters therefore need to run
 * before rows bind, or the rows must be rebound. It also keeps the last created form view so
 * callers can push an order result, an image file or a clear request into it. These calls do
 * nothing until that row has been created.
 */
package app.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import app.feedback2.FeedbackFilter
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.presentation.feature.feedback.view.FeedBackItemView
import com.foodsoul.presentation.feature.feedback.view.SendFeedbackItemView
import ru.foodsoul.c7802.R
import java.io.File

class FeedBackAdapter : BaseListAdapter<FeedBack, RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type for the form row, which getViewType returns only for position 0.
         */
        const val TYPE_SEND_FEEDBACK = 1
        const val TYPE_FEEDBACK = 2
    }

    /**
     * Set only while the adapter is attached and cleared on detach. The form receives it on bind
     * and gets null if it binds while the adapter is detached.
     */
    private var recyclerView: RecyclerView? = null
    private var feedbackFilter: FeedbackFilter? = null

    private var onItemChecked: ((String, Boolean) -> Unit)? = null
    private var onSendFeedback: ((String, FeedBackType, File?, String?) -> Unit)? = null
    private var onSendEnabledChanged: ((Boolean) -> Unit)? = null

    /**
     * Set only in onCreateItemViewHolder, so it is null before the form row is first created and
     * is replaced if that row is created again.
     */
    private var sendItemView: SendFeedbackItemView? = null

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SendFeedbackViewHolder) {
            holder.bind()
        } else if (holder is FeedBackViewHolder) {
            // Position 0 is the send-feedback form, so feedback items start at 1
            holder.bind(items[position - 1])
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_SEND_FEEDBACK) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_send_feedback, parent, false) as SendFeedbackItemView
            sendItemView = view
            SendFeedbackViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_feedback, parent, false)
            FeedBackViewHolder(view)
        }
    }

    override fun getCount(): Int {
        // Adds one row for the form. With 3 items the count is 4, and an empty list still shows
        // the form.
        return items.size + 1
    }

    override fun getViewType(position: Int): Int {
        // Any position other than 0 is a feedback row.
        return if (position == 0) {
            TYPE_SEND_FEEDBACK
        } else {
            TYPE_FEEDBACK
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun getOnItemChecked(): ((String, Boolean) -> Unit)? = onItemChecked

    fun setOnItemChecked(listener: ((String, Boolean) -> Unit)?) {
        onItemChecked = listener
    }

    fun getOnSendFeedback(): ((String, FeedBackType, File?, String?) -> Unit)? = onSendFeedback

    fun setOnSendFeedback(listener: ((String, FeedBackType, File?, String?) -> Unit)?) {
        onSendFeedback = listener
    }

    fun getOnSendEnabledChanged(): ((Boolean) -> Unit)? = onSendEnabledChanged

    fun setOnSendEnabledChanged(listener: ((Boolean) -> Unit)?) {
        onSendEnabledChanged = listener
    }

    fun getFeedbackFilter(): FeedbackFilter? = feedbackFilter

    fun setFeedbackFilter(filter: FeedbackFilter?) {
        this.feedbackFilter = filter
    }

    fun getSendItemView(): SendFeedbackItemView? = sendItemView

    /**
     * Forwards to the stored form view. While it is null, the result is dropped.
     */
    fun setOrderResult(result: OrderFeedBackResponse?) {
        sendItemView?.setOrderResult(result)
    }

    fun setImageFile(imageFile: File?) {
        sendItemView?.setImageFile(imageFile)
    }

    fun removeFeedbackById(feedbackId: String) {
        // If an id appears more than once, only the last match is removed. An unknown id leaves
        // the list unchanged and triggers no refresh.
        val index = items.indexOfLast { it.id == feedbackId }
        if (index >= 0) {
            items.removeAt(index)
            // Refreshes every row. A positional notify would need index + 1 because of the form
            // row.
            notifyDataSetChanged()
        }
    }

    fun clearSendView() {
        sendItemView?.clear()
    }

    inner class SendFeedbackViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val sendView = view as SendFeedbackItemView

        /**
         * Passes the adapter's listeners and recyclerView as they are at bind time, so later
         * changes reach the form only after a rebind.
         */
        fun bind() {
            sendView.setup(
                onSendEnabled = onSendEnabledChanged,
                onSendFeedback = onSendFeedback,
                recyclerView = recyclerView
            )
        }

    }

    inner class FeedBackViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val feedBackView = view as FeedBackItemView

        /**
         * Passes the filter and checked listener as they are at bind time, so null values give the
         * row no filter or callback.
         */
        fun bind(item: FeedBack) {
            feedBackView.setup(item, feedbackFilter, onItemChecked)
        }

    }

}
