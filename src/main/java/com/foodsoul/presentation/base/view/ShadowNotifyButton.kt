package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.android.ext.setVisibilityState
import com.foodsoul.presentation.base.view.base.BaseTextView

/** Notice of an empty screen: a message and an optional button (a click on the view acts as the button). */
open class ShadowNotifyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val messageView: TextView = BaseTextView(context).apply { gravity = Gravity.CENTER }

    private val button: Button = Button(context).apply { setOnClickListener { performClick() } }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(messageView)
        addView(button)
    }

    /** Shows [message]; [buttonText] null keeps the button's text. */
    fun setMessage(message: String?, buttonText: String?) {
        messageView.text = message
        buttonText?.let { button.text = it }
    }

    fun setButtonVisibility(visible: Boolean) = button.setVisibilityState(visible)
}
