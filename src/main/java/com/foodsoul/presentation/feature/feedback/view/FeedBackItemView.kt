/*
 * Fills one review row from a FeedBack: the child views are bound by id from the inflated layout,
 * and setup writes every field, so a reused row shows only the new review. The photo is loaded
 * with a cross-fade and centre crop, and tapping it opens the photo URL in a dialog through the
 * hosting activity's fragment manager. The options button passes the review's id and a flag
 * telling whether the list is the client's own to the caller's callback.
 */
package com.foodsoul.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.android.ext.bindChildView
import app.android.ext.setVisibleOrGone
import app.dialog.UrlDialogLauncher
import app.feedback2.FeedbackFilter
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.presentation.base.view.WebImageView
import ru.foodsoul.c7802.R
import java.text.SimpleDateFormat
import java.util.Locale

/** One published review: author, date, rating, text, photo (opens full screen), the chain's answer and an options button. */
class FeedBackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val nameView by bindChildView<TextView>(R.id.feedback_item_name)
    private val dateView by bindChildView<TextView>(R.id.feedback_item_date)
    private val typeView by bindChildView<TextView>(R.id.feedback_item_type)
    private val optionsView by bindChildView<ImageView>(R.id.feedback_item_options)
    private val messageView by bindChildView<TextView>(R.id.feedback_item_message)
    private val photoView by bindChildView<WebImageView>(R.id.feedback_item_photo)
    private val answerView by bindChildView<TextView>(R.id.feedback_item_answer)

    /** Shows [item]; the options button reports the review's id and whether the list is the client's own. */
    fun setup(item: FeedBack, filter: FeedbackFilter?, onItemChecked: ((String, Boolean) -> Unit)?) {
        nameView.text = item.clientName
        // A missing date leaves the field empty rather than showing stale text.
        dateView.text = item.date?.let { DATE_FORMAT.format(it) }
        // Any type other than NEGATIVE, null included, shows the positive label.
        typeView.setText(if (item.type == FeedBackType.NEGATIVE) R.string.feedback_negative else R.string.feedback_positive)
        messageView.text = item.message
        // An empty string counts as no photo, the same as null.
        photoView.setVisibleOrGone(!item.photo.isNullOrEmpty())
        item.photo?.takeIf { it.isNotEmpty() }?.let { url ->
            photoView.loadImage(url, true, ImageView.ScaleType.CENTER_CROP)
            photoView.setOnClickListener {
                (context as? FragmentActivity)?.let { UrlDialogLauncher(it.supportFragmentManager, url).show() }
            }
        }
        answerView.setVisibleOrGone(!item.answer.isNullOrEmpty())
        answerView.text = item.answer
        // The flag is true only for FEEDBACK_USER; a null filter gives false.
        optionsView.setOnClickListener { onItemChecked?.invoke(item.id, filter == FeedbackFilter.FEEDBACK_USER) }
    }

    private companion object {
        /**
         * One formatter shared by every row, giving day.month.year and 24-hour time; Locale.US
         * keeps the digits and separators the same whatever the device language.
         */
        val DATE_FORMAT = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US)
    }
}
