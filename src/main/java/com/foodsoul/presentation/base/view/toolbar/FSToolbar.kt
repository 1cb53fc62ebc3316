/*
 * Builds the toolbar in code as three children in a row: a navigation frame, a title that takes
 * the spare width, and a container for right-side items. The constructor sets the minimum height
 * from the theme's action bar size and installs a back item as the first navigation view. Any
 * added view that is a ToolbarItem gets the title's text colour at the moment it is added, so
 * later colour changes do not reach views already added. Navigation taps go through one stored
 * listener, so changing the navigation view does not lose the callback.
 */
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
    /**
     * Read on every tap by the container's click listener set in init, so it can be set or
     * replaced at any time, before or after the navigation view.
     */
    private var navigationClickListener: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = TypedValue()
        // If the theme has no actionBarSize, minimumHeight stays 0; setRightButton then falls back
        // to wrap-content images.
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, size, true)) {
            minimumHeight = TypedValue.complexToDimensionPixelSize(size.data, resources.displayMetrics)
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.maxLines = 1
        rightContainer.gravity = Gravity.CENTER_VERTICAL
        addView(navigationContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        // Width 0 with weight 1 gives the title all the width the two wrap-content containers
        // leave free.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        navigationContainer.setOnClickListener { navigationClickListener?.invoke() }
        // Comes after the title is set up because setNavigationView copies titleView's current
        // text colour into the item.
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
        // GONE rather than INVISIBLE, so the title moves to the start edge when there is no
        // navigation item.
        navigationContainer.visibility = if (view == null) View.GONE else View.VISIBLE
    }

    fun setNavigationClickListener(listener: () -> Unit) {
        navigationClickListener = listener
    }

    /** Adds [view] to the right side. */
    fun addRightView(view: View) {
        // Each right view gets the full bar height; the colour is copied once, here.
        if (view is ToolbarItem) view.setColor(titleView.currentTextColor)
        rightContainer.addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    /** Adds an icon button driven by [button] to the right side, with [word] under its image when one is given. */
    fun setRightButton(button: IconButtonController, @StringRes word: Int = 0) {
        val item = LinearLayout(context)
        val image = object : BaseImageView(context) {
            // the word shows and hides with the image
            override fun setVisibility(visibility: Int) {
                super.setVisibility(visibility)
                // Hiding the image through its controller hides the whole item, word included, so
                // no empty gap stays in the row.
                item.visibility = visibility
            }
        }
        // The image is a square of the bar height (e.g. 56dp when the theme's actionBarSize is
        // 56dp); it wraps content when no height was resolved.
        val size = minimumHeight.takeIf { it > 0 } ?: LayoutParams.WRAP_CONTENT
        image.scaleType = android.widget.ImageView.ScaleType.CENTER
        item.orientation = VERTICAL
        item.gravity = Gravity.CENTER
        // With a word the image height wraps so the label below it still fits in the bar.
        item.addView(image, LayoutParams(size, if (word == 0) size else LayoutParams.WRAP_CONTENT))
        if (word != 0) {
            item.addView(TextView(context).apply {
                setText(word)
                setTextColor(titleView.currentTextColor)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            })
            // Taps on the word or the item's padding are forwarded to the image, so the image's
            // own click handling covers the whole item; without a word the image fills the item
            // and takes taps directly.
            item.setOnClickListener { image.performClick() }
        }
        rightContainer.addView(item, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        // The image is handed over only after it is in the hierarchy.
        button.setImageView(image)
    }

    /**
     * Same as setRightButton, under another name.
     */
    fun addIconButton(button: IconButtonController, @StringRes word: Int = 0) = setRightButton(button, word)

    fun addButton(button: IconButtonController, @StringRes word: Int = 0) = setRightButton(button, word)
}
