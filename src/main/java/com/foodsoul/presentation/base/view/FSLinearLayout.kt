/*
 * Caps the height this LinearLayout measures itself to by swapping the parent's height spec for an
 * AT_MOST spec of maxHeight.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** LinearLayout that is never taller than [maxHeight] px (0: no limit). */
open class FSLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var maxHeight: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSpec = if (maxHeight > 0) {
            // Replaces the parent's spec entirely: with maxHeight 300 the height is at most 300
            // px, even if the parent asked for exactly 500.
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
