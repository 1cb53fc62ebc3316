/*
 * Supplies the animations and resets for a BaseItemAnimator subclass, with change animations off
 * and 60 ms add and remove durations. resetAlphaAndTranslation parks a view one measured width to
 * the left, and animateAddImpl slides it back to 0, so a 1080 px wide item travels from -1080 to 0
 * after its add delay. animateRemoveImpl moves the item one width to the right. The listeners
 * passed in report when each animation ends.
 */
package app.ui.animation

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Slides added items in from the left and removed items out to the right.
 */
class ItemAnimator(
    private val interpolator: Interpolator = LinearInterpolator()
) : BaseItemAnimator() {

    init {
        supportsChangeAnimations = false
        removeDuration = 60L
        addDuration = 60L
    }

    override fun animateAddImpl(holder: RecyclerView.ViewHolder): Unit = with(holder.itemView) {
        ViewCompat.animate(this)
            .translationX(0f)
            .setDuration(addDuration)
            .setInterpolator(interpolator)
            .setListener(AddAnimatorListener(holder))
            .setStartDelay(getAddDelay(holder))
            .start()
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        // The target is measuredWidth, so a view that has not been measured moves by 0 px.
        ViewCompat.animate(holder.itemView)
            .translationX(holder.itemView.measuredWidth.toFloat())
            .setDuration(removeDuration)
            .setInterpolator(interpolator)
            .setListener(RemoveAnimatorListener(holder))
            .setStartDelay(getRemoveDelay(holder))
            .start()
    }

    override fun resetAlphaAndTranslation(holder: RecyclerView.ViewHolder): Unit = with(holder.itemView) {
        alpha = 1f
        translationX = -measuredWidth.toFloat()
    }

    /**
     * Only translationX is cleared here; alpha is left as it is.
     */
    override fun resetTranslationX(holder: RecyclerView.ViewHolder): Unit = with(holder.itemView) {
        translationX = 0f
    }
}
