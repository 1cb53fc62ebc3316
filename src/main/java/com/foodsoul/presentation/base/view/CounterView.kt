/*
 * Lays out a horizontal row of a minus button, a count text and a plus button. Taps go to
 * whichever Listener is set at that moment, so setListener may be called at any time, and null
 * silences the buttons. The count shown is only what setCount last received: the view neither
 * changes it on a tap nor bounds it.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.foodsoul.presentation.base.view.base.BaseTextView

/** "− count +" control of a basket row; the buttons report to the [Listener]. */
open class CounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onIncrement()
        fun onDecrement()
    }

    private var listener: Listener? = null

    private val countView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(createButton("\u2212") { listener?.onDecrement() })
        countView = BaseTextView(context).apply { gravity = Gravity.CENTER }
        addView(countView)
        addView(createButton("+") { listener?.onIncrement() })
    }

    private fun createButton(label: String, action: () -> Unit): TextView = BaseTextView(context).apply {
        text = label
        gravity = Gravity.CENTER
        // Converts 8 dp to px; at density 2.0 that is 16 px of padding on each side.
        val padding = (resources.displayMetrics.density * BUTTON_PADDING_DP).toInt()
        setPadding(padding, padding, padding, padding)
        setOnClickListener { action() }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setCount(count: Int) {
        countView.text = count.toString()
    }

    private companion object {
        const val BUTTON_PADDING_DP = 8
    }
}
