package com.foodsoul.presentation.base.view.toolbar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import app.toolbar.BackToolbarItem
import app.toolbar.IconButtonController
import app.toolbar.ToolbarItem
import com.foodsoul.presentation.base.view.base.BaseImageView

/** The screens' toolbar: a navigation item (back by default), a title and buttons on the right. */
class FSToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val navigationContainer = FrameLayout(context)
    private val titleView = TextView(context)
    private val rightContainer = LinearLayout(context)
    private var navigationClickListener: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, size, true)) {
            minimumHeight = TypedValue.complexToDimensionPixelSize(size.data, resources.displayMetrics)
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.maxLines = 1
        rightContainer.gravity = Gravity.CENTER_VERTICAL
        addView(navigationContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        navigationContainer.setOnClickListener { navigationClickListener?.invoke() }
        setNavigationView(BackToolbarItem(context))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitle(@StringRes titleRes: Int) {
        titleView.setText(titleRes)
    }

    /** Shows [view] as the navigation item, or none when it is null. */
    fun setNavigationView(view: View?) {
        navigationContainer.removeAllViews()
        if (view is ToolbarItem) view.setColor(titleView.currentTextColor)
        if (view != null) navigationContainer.addView(view)
        navigationContainer.visibility = if (view == null) View.GONE else View.VISIBLE
    }

    fun setNavigationClickListener(listener: () -> Unit) {
        navigationClickListener = listener
    }

    /** Adds [view] to the right side. */
    fun addRightView(view: View) {
        if (view is ToolbarItem) view.setColor(titleView.currentTextColor)
        rightContainer.addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    /** Adds an icon button driven by [button] to the right side. */
    fun setRightButton(button: IconButtonController) {
        val image = BaseImageView(context)
        val size = minimumHeight.takeIf { it > 0 } ?: LayoutParams.WRAP_CONTENT
        image.scaleType = android.widget.ImageView.ScaleType.CENTER
        rightContainer.addView(image, LayoutParams(size, size))
        button.setImageView(image)
    }

    fun addIconButton(button: IconButtonController) = setRightButton(button)

    fun addButton(button: IconButtonController) = setRightButton(button)
}
