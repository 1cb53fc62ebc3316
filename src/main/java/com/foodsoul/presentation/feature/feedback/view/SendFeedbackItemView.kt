package com.foodsoul.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.addTextChangeCallback
import app.android.ext.bindChildView
import app.android.ext.setVisibleOrGone
import app.history.OrderRepository
import app.ui.widget.InputCallbacks
import com.bumptech.glide.Glide
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.dto.feedback.OrderFeedback
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import ru.foodsoul.c7802.R
import java.io.File

/**
 * The form at the top of the reviews list: the order to review, the rating, the text and an optional photo.
 * Its progress shows while a request it is attached to runs.
 */
class SendFeedbackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), InputCallbacks {

    private val orderSpinner by bindChildView<Spinner>(R.id.send_feedback_order)
    private val noOrdersView by bindChildView<TextView>(R.id.send_feedback_no_orders)
    private val positiveButton by bindChildView<RadioButton>(R.id.send_feedback_positive)
    private val negativeButton by bindChildView<RadioButton>(R.id.send_feedback_negative)
    private val textView by bindChildView<EditText>(R.id.send_feedback_text)
    private val photoView by bindChildView<ImageView>(R.id.send_feedback_photo)
    private val photoButton by bindChildView<Button>(R.id.send_feedback_photo_button)
    private val sendButton by bindChildView<Button>(R.id.send_feedback_button)
    private val progressView by bindChildView<View>(R.id.send_feedback_progress)

    private var orders: List<OrderFeedback> = emptyList()
    private var imageFile: File? = null

    private var onSendEnabled: ((Boolean) -> Unit)? = null
    private var onSendFeedback: ((String, FeedBackType, File?, String?) -> Unit)? = null
    private var recyclerView: RecyclerView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        textView.addTextChangeCallback { onSendEnabled?.invoke(it.isNotBlank()) }
        photoButton.setOnClickListener { feedbackList()?.onImageClick(imageFile != null) }
        sendButton.setOnClickListener {
            val type = if (negativeButton.isChecked) FeedBackType.NEGATIVE else FeedBackType.POSITIVE
            val orderId = orders.getOrNull(orderSpinner.selectedItemPosition)?.orderId
            onSendFeedback?.invoke(textView.text.toString().trim(), type, imageFile, orderId)
        }
    }

    /** Wires the form: [onSendEnabled] hears whether there is text, [onSendFeedback] gets the review to send. */
    fun setup(
        onSendEnabled: ((Boolean) -> Unit)?,
        onSendFeedback: ((String, FeedBackType, File?, String?) -> Unit)?,
        recyclerView: RecyclerView?
    ) {
        this.onSendEnabled = onSendEnabled
        this.onSendFeedback = onSendFeedback
        this.recyclerView = recyclerView
    }

    /** Lists the client's orders that can be reviewed, the one chosen in an order's details selected. */
    fun setOrderResult(result: OrderFeedBackResponse?) {
        val selected = OrderRepository.feedback?.orderId ?: orders.getOrNull(orderSpinner.selectedItemPosition)?.orderId
        orders = result?.data.orEmpty()
        val titles = orders.map { context.getString(R.string.feedback_order_item, it.orderNumber) }
        orderSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, titles)
        orderSpinner.setVisibleOrGone(orders.isNotEmpty())
        // the order whose details asked for a review (once), else the one selected before the list was loaded again
        orderSpinner.setSelection(orders.indexOfFirst { it.orderId == selected }.coerceAtLeast(0))
        OrderRepository.feedback = null
        noOrdersView.setVisibleOrGone(orders.isEmpty())
    }

    /** Shows the photo chosen for the review, or none. */
    fun setImageFile(file: File?) {
        imageFile = file
        photoView.setVisibleOrGone(file != null)
        if (file != null) Glide.with(this).load(file).centerCrop().into(photoView)
        photoButton.setText(if (file == null) R.string.feedback_add_photo else R.string.feedback_change_photo)
    }

    /** Empties the form after a review was sent. */
    fun clear() {
        textView.text = null
        positiveButton.isChecked = true
        setImageFile(null)
    }

    override fun onConfirm() {
        progressView.visibility = VISIBLE
        sendButton.isEnabled = false
    }

    override fun onCancel() {
        progressView.visibility = GONE
        sendButton.isEnabled = true
    }

    private fun feedbackList(): FeedbackListView? =
        generateSequence(recyclerView?.parent) { it.parent }.filterIsInstance<FeedbackListView>().firstOrNull()
}
