/*
 * Returns a recycled view to default alpha, scale, rotation and translation, centres its pivot
 * from its measured size, and clears the interpolator and start delay on its property animator.
 */
package app.ui.animation

import android.view.View
import androidx.core.view.ViewCompat

object ViewResetter {

    /**
     * Resets recycled [View]'s initial values.
     */
    fun reset(v: View?) {
        if (v == null) return
        v.apply {
            alpha = 1f
            scaleY = 1f
            scaleX = 1f
            translationY = 0f
            translationX = 0f
            rotation = 0f
            rotationY = 0f
            rotationX = 0f
            // The pivot is half the measured size, so a 200 px tall view gets pivotY 100; an
            // unmeasured view gets 0.
            pivotY = measuredHeight * 1f / 2
            pivotX = measuredWidth * 1f / 2
            // A view's property animator keeps its interpolator and start delay between uses, so
            // these are cleared to stop a later animation from inheriting them.
            ViewCompat.animate(this)
                .setInterpolator(null)
                .setStartDelay(0L)
        }
    }
}
