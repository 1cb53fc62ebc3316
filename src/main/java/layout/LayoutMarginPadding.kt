package layout

import android.view.ViewGroup

/**
 * Contains All information about margins or padding.
 */
data class LayoutMarginPadding(
        var start: Int = 0,
        var end: Int = 0,
        var top: Int = 0,
        var bottom: Int = 0) {

    /**
     * Reads current view margins if group layout
     */
    fun readMargins(layoutParams: ViewGroup.LayoutParams) {
        // For layout params without margins, the fields keep their previous values and are not
        // reset to zero.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            start = layoutParams.marginStart
            end = layoutParams.marginEnd
            top = layoutParams.topMargin
            bottom = layoutParams.bottomMargin
        }
    }
}
