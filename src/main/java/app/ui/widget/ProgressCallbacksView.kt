package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A centred progress circle that a request shows while it runs (onConfirm) and hides when it ends (onCancel). */
class ProgressCallbacksView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), InputCallbacks {

    init {
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = GONE
    }

    override fun onConfirm() {
        visibility = VISIBLE
    }

    override fun onCancel() {
        visibility = GONE
    }
}
