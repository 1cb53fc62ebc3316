/*
 * Scales the drawable uniformly through the image matrix, based on the view size minus padding.
 * The scale is recomputed before each frame change and after each layout while top fill is on.
 * setTopFill only requests a new layout and redraw when the value actually changes.
 */
package app.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.foodsoul.presentation.base.view.base.BaseImageView

/**
 * Image view that resizes image to fill width and top of view.
 * Disable it setting [setTopFill] to false.
 */
class TopFillImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    private var fillTop = false

    private fun scaleDrawableToFill() {
        if (!fillTop) return

        val drawable: Drawable = drawable ?: return
        val m = imageMatrix
        val viewWidth: Int = width - paddingLeft - paddingRight
        val viewHeight: Int = height - paddingTop - paddingBottom
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        // Cross-multiplying compares aspect ratios without division. A drawable relatively wider
        // than the view scales by height, otherwise by width. For example, a 200x100 drawable in a
        // 100x100 view gives 20000 > 10000, so the scale is 1.0 and the right half overflows. No
        // translation is set, so the image stays anchored top-left.
        val scale: Float = if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            viewHeight.toFloat() / drawableHeight.toFloat()
        } else {
            viewWidth.toFloat() / drawableWidth.toFloat()
        }
        m.setScale(scale, scale)
        imageMatrix = m
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        scaleDrawableToFill()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // Runs before super.setFrame and so still sees the old size. onLayout repeats the scaling
        // with the new size.
        scaleDrawableToFill()
        return super.setFrame(l, t, r, b)
    }

    fun setTopFill(enable: Boolean) {
        if (fillTop != enable) {
            fillTop = enable
            requestLayout()
            invalidate()
        }
    }
}
