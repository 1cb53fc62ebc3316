/*
 * Creates both children in code and centres them in a vertical column. setTexts takes string
 * resource ids, and the click action of the button comes from the caller through
 * setOnButtonClickListener.
 */
package com.foodsoul.presentation.feature.basket.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.foodsoul.presentation.base.view.base.BaseTextView

/** The notice of an empty basket: a title and a button (back to the menu). */
class BasketEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The title is also centred within its own bounds, so a title that wraps stays centred.
     */
    private val titleView: TextView = BaseTextView(context).apply { gravity = Gravity.CENTER }
    private val button = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(titleView)
        addView(button)
    }

    fun setTexts(@StringRes title: Int, @StringRes buttonText: Int) {
        titleView.setText(title)
        button.setText(buttonText)
    }

    fun setOnButtonClickListener(listener: View.OnClickListener) {
        button.setOnClickListener(listener)
    }
}
