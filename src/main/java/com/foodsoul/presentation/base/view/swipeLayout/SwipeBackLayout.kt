/*
 * Lets ViewDragHelper drag the first child along one axis, chosen by setDragDirectMode, up to one
 * layout size in either direction. Each move stores the distance in dragOffset and reports two
 * fractions to the swipe listener. On release, a distance of at least backFactor of the size
 * either finishes at once or slides the child fully off-screen in the direction it was pulled; the
 * finish listener fires once that slide settles. Shorter drags slide back to 0. computeScroll
 * drives the settle animation frame by frame.
 */
package com.foodsoul.presentation.base.view.swipeLayout

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import app.layout.Orientation
import kotlin.math.abs

/**
 * Layout whose child the user drags away (up/down, or left/right) to close the screen: past
 * [setBackFactor] of the size the finish listener is called, otherwise the child slides back.
 */
open class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var orientation = Orientation.VERTICAL
    private var backFactor = DEFAULT_BACK_FACTOR
    private var finishImmediately = false
    private var pullToBackEnabled = true
    private var finishListener: (() -> Unit)? = null
    private var swipeBackListener: ((Float, Float) -> Unit)? = null
    /**
     * Distance of the child from its rest position along the active axis, in px, always
     * non-negative.
     */
    private var dragOffset = 0

    /**
     * Only the first child can be captured and dragged.
     */
    private val target: View? get() = if (childCount > 0) getChildAt(0) else null

    private val size: Int get() = if (orientation == Orientation.VERTICAL) height else width

    private val dragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean = pullToBackEnabled && child === target

        override fun getViewVerticalDragRange(child: View): Int =
            if (orientation == Orientation.VERTICAL) height else 0

        override fun getViewHorizontalDragRange(child: View): Int =
            if (orientation == Orientation.HORIZONTAL) width else 0

        // Allows up to one full height up or down; on the horizontal axis the vertical position
        // stays at 0.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int =
            if (orientation == Orientation.VERTICAL) top.coerceIn(-height, height) else 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            if (orientation == Orientation.HORIZONTAL) left.coerceIn(-width, width) else 0

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            dragOffset = abs(if (orientation == Orientation.VERTICAL) top else left)
            // screen is the fraction of the size dragged, and anchor reaches 1 at the back
            // threshold: with height 1000, factor 0.5 and 300 px dragged, screen is 0.3 and anchor
            // is 0.6.
            val screen = if (size > 0) dragOffset.toFloat() / size else 0f
            val anchor = (screen / backFactor).coerceAtMost(1f)
            swipeBackListener?.invoke(anchor, screen)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // With height 1000 and factor 0.5, a release at 500 px or more counts as going back.
            if (dragOffset >= size * backFactor) {
                if (finishImmediately) {
                    finishListener?.invoke()
                    return
                }
                // Slides off in the direction of the drag: a child above or left of its rest
                // position goes to -size.
                val sign = if ((if (orientation == Orientation.VERTICAL) releasedChild.top else releasedChild.left) < 0) -1 else 1
                settleTo(releasedChild, sign * size)
            } else {
                settleTo(releasedChild, 0)
            }
        }

        override fun onViewDragStateChanged(state: Int) {
            // Finishes only when the slide has reached the full size; a slide back to 0 also ends
            // idle, but with a smaller offset.
            if (state == ViewDragHelper.STATE_IDLE && size > 0 && dragOffset >= size) {
                finishListener?.invoke()
            }
        }
    })

    private fun settleTo(child: View, offset: Int) {
        val settling = if (orientation == Orientation.VERTICAL) {
            dragHelper.settleCapturedViewAt(0, offset)
        } else {
            dragHelper.settleCapturedViewAt(offset, 0)
        }
        // Starts the animation frames that computeScroll continues.
        if (settling) postInvalidateOnAnimation()
    }

    fun setDragDirectMode(orientation: Orientation) {
        this.orientation = orientation
    }

    fun setBackFactor(factor: Float) {
        // Clamped to 0.05..1: 0 becomes 0.05 and 2 becomes 1.
        backFactor = factor.coerceIn(MIN_BACK_FACTOR, 1f)
    }

    fun setEnableFinishImmediately(enable: Boolean) {
        finishImmediately = enable
    }

    fun setEnablePullToBack(enable: Boolean) {
        pullToBackEnabled = enable
    }

    fun setFinishListener(listener: () -> Unit) {
        finishListener = listener
    }

    fun setOnSwipeBackListener(listener: (Float, Float) -> Unit) {
        swipeBackListener = listener
    }

    /**
     * With pull-to-back off, touches pass to the children without interception.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        pullToBackEnabled && dragHelper.shouldInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pullToBackEnabled) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        // Once the helper has the gesture, every event of it is consumed here.
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }

    private companion object {
        const val DEFAULT_BACK_FACTOR = 0.5f
        const val MIN_BACK_FACTOR = 0.05f
    }
}
