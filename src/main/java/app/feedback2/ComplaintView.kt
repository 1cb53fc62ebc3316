/*
 * A form view with a text field and a send button, inflated from its layout into itself when
 * constructed. Focus on the field toggles an extra bottom margin, and a listener supplied by the
 * caller receives the field's text when the button is pressed.
 */
package app.feedback2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.android.ext.bindChildView
import app.android.ext.dpToPxInt
import app.android.ext.setMaxLength
import app.geo.ShapeFactory
import com.foodsoul.presentation.base.view.base.BaseEditText
import ru.foodsoul.c7802.R

class ComplaintView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
{
    private val feedbackText by bindChildView<BaseEditText>(R.id.bs_complaint_text)
    private val sendButton by bindChildView<Button>(R.id.bs_complaint_button)

    companion object
    {
        fun create(context: Context): ComplaintView
        {
            return ComplaintView(context)
        }
    }

    init
    {
        // Inflation must run before the field is touched below, because the bound children exist
        // only once the layout is attached to this view.
        inflate(context, R.layout.bs_send_complaint, this)
        feedbackText.background = ShapeFactory.createBackground(context)
        feedbackText.setMaxLength(595)
        feedbackText.onFocusChangeListener =
                OnFocusChangeListener{ v: View, hasFocus: Boolean ->
                onFeedbackFocusChange(context, v, hasFocus)
            }
    }

    fun setSendListener(listener: (String) -> Unit)
    {
        sendButton.setOnClickListener { v -> onSendClick(listener, v) }
    }

    private fun onFeedbackFocusChange(context: Context, view: View, hasFocus: Boolean)
    {
        val layoutParams = feedbackText.layoutParams as MarginLayoutParams
        // Focused gives 150 dp converted to pixels and unfocused gives zero. Reassigning
        // layoutParams on the next line makes the new margin take effect.
        layoutParams.bottomMargin = if (hasFocus) context.dpToPxInt(150) else 0
        feedbackText.layoutParams = layoutParams
    }

    private fun onSendClick(listener: ((String) -> Unit), view: View?)
    {
        // Passes the raw text without trimming, so an empty field gives an empty string.
        listener(feedbackText.text.toString())
    }
}
