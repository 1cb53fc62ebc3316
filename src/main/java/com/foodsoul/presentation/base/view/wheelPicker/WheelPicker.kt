/*
 * Draws the rows around a pixel offset and fades each by its distance from the middle. Touches go
 * through a GestureDetector: a drag moves the offset directly and a fling hands it to the
 * OverScroller, whose positions computeScroll copies into the offset on each frame. When the
 * finger lifts or the scroller stops, settle first runs another scroll that snaps the offset to a
 * multiple of itemHeight, and only once it lands exactly there does it update selectedPosition and
 * call the listener. setData and setCurrentItemPosition change selectedPosition themselves, so the
 * settle that follows them finds nothing new to report.
 */
package com.foodsoul.presentation.base.view.wheelPicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Wheel of items (their toString()) that the user scrolls and flings; it settles on one item, the
 * current one, drawn in the middle. A settle on another item by the user is reported to the
 * [OnItemSelectedListener]; [setCurrentItemPosition] is not.
 */
open class WheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any, position: Int)
    }

    private var data: List<*> = emptyList<Any>()
    private var listener: OnItemSelectedListener? = null
    /**
     * Kept within 0..last index, and 0 when there is no data.
     */
    private var selectedPosition = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, resources.displayMetrics)
        color = Color.BLACK
    }
    /**
     * Rows are twice the text height: 18sp at density 2 is 36px of text, so rows are 72px.
     */
    private val itemHeight = (paint.textSize * 2).roundToInt()

    /** Scroll position in px: item i is in the middle at i * itemHeight. */
    private var offset = 0
    /**
     * Set from onDown until a fling or the end of the touch; while it is set, computeScroll does
     * not snap.
     */
    private var dragging = false
    private val scroller = OverScroller(context)

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Stops a running fling or snap so that the wheel stays where the finger caught it.
            scroller.forceFinished(true)
            dragging = true
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // distanceY is positive when the finger moves up, which raises the offset toward later
            // items; the clamp keeps the wheel from scrolling past either end.
            offset = (offset + distanceY.roundToInt()).coerceIn(0, maxOffset)
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            dragging = false
            // The velocity is negated because a downward fling (positive velocityY) must lower the
            // offset. Clearing dragging here means ACTION_UP skips settle, which runs instead when
            // the fling finishes.
            scroller.fling(0, offset, 0, -velocityY.roundToInt(), 0, 0, 0, maxOffset)
            postInvalidateOnAnimation()
            return true
        }
    })

    /**
     * For example, 10 items of 72px give 648; one item or none gives 0.
     */
    private val maxOffset: Int get() = ((data.size - 1).coerceAtLeast(0)) * itemHeight

    val currentItemPosition: Int get() = selectedPosition

    fun setData(data: List<*>) {
        this.data = data
        // The old selection is kept when the new list is long enough and is clamped to the last
        // item otherwise; the offset jumps there without a callback.
        selectedPosition = selectedPosition.coerceIn(0, (data.size - 1).coerceAtLeast(0))
        scroller.forceFinished(true)
        offset = selectedPosition * itemHeight
        requestLayout()
        invalidate()
    }

    fun setCurrentItemPosition(position: Int, animated: Boolean) {
        selectedPosition = position.coerceIn(0, (data.size - 1).coerceAtLeast(0))
        val target = selectedPosition * itemHeight
        if (animated) {
            // The snap ends exactly on target, where the position already equals selectedPosition,
            // so the listener is not called.
            scroller.startScroll(0, offset, 0, target - offset)
            postInvalidateOnAnimation()
        } else {
            scroller.forceFinished(true)
            offset = target
            invalidate()
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val textWidth = data.maxOfOrNull { paint.measureText(it.toString()) } ?: 0f
        // The width is the longest item text plus one row height of margin, plus padding.
        val width = resolveSize(textWidth.roundToInt() + itemHeight + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(itemHeight * VISIBLE_ITEMS + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty()) return
        val centerY = height / 2f
        val centerX = width / 2f
        // ascent is negative, so half of descent plus ascent moves the baseline to center the
        // glyphs on y.
        val textOffset = (paint.descent() + paint.ascent()) / 2
        // The loop runs from middle-3 to middle+3, one row beyond each edge, so rows that are
        // partly visible are drawn.
        val middle = (offset.toFloat() / itemHeight).roundToInt()
        for (i in (middle - VISIBLE_ITEMS / 2 - 1)..(middle + VISIBLE_ITEMS / 2 + 1)) {
            if (i !in data.indices) continue
            val y = centerY + i * itemHeight - offset
            // Distances are normalised to three rows: a row 72px off centre gives 72/216 ≈ 0.33
            // and an alpha of about 170; three rows away gives alpha 0.
            val distance = abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2 + 1))
            paint.alpha = ((1f - distance.coerceAtMost(1f)) * 255).roundToInt()
            canvas.drawText(data[i].toString(), centerX, y - textOffset, paint)
        }
        // The paint is shared across draws, so its alpha is restored.
        paint.alpha = 255
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no data the touch is not consumed.
        if (data.isEmpty()) return false
        // Keeps the parent from taking the vertical drag away from the wheel.
        parent?.requestDisallowInterceptTouchEvent(true)
        val handled = gestures.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            // A drag that ends without a fling snaps here.
            if (dragging) {
                dragging = false
                settle()
            }
        }
        return handled || super.onTouchEvent(event)
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.currY
            // The snap scroll that settle starts ends on an exact multiple of itemHeight, so the
            // settle it triggers on finishing reports the item.
            if (scroller.isFinished) settle() else postInvalidateOnAnimation()
        } else if (!dragging && offset % itemHeight != 0) {
            settle()
        }
    }

    /** Snaps to the nearest item and reports it when it is a new one. */
    private fun settle() {
        // For example, offset 100 with 72px rows gives 1.39, which rounds to 1 and a target of 72,
        // so a 28px snap back runs before anything is reported.
        val position = ((offset.toFloat() / itemHeight).roundToInt()).coerceIn(0, (data.size - 1).coerceAtLeast(0))
        val target = position * itemHeight
        if (offset != target) {
            scroller.startScroll(0, offset, 0, target - offset)
            postInvalidateOnAnimation()
            return
        }
        invalidate()
        // The index check skips empty data, where the position 0 has no item.
        if (position != selectedPosition && position in data.indices) {
            selectedPosition = position
            // A null item is not reported, although selectedPosition has already moved to it.
            data[position]?.let { listener?.onItemSelected(this, it, position) }
        }
    }

    private companion object {
        const val VISIBLE_ITEMS = 5
        const val TEXT_SIZE_SP = 18f
    }
}
