/*
 * Shows a drawable through a matrix built in two parts: a fit-center base recomputed from the
 * drawable and view sizes, and zoomMatrix, which pinch, double tap and drag change. applyMatrix
 * joins the two into drawMatrix and sets it on the view; it runs after each gesture, each size
 * change and each new drawable. The zoom is read from zoomMatrix's x scale and kept between 1x and
 * 3x. Reaching 1x resets zoomMatrix, so the photo snaps back to its fitted, centred place. Taps
 * are mapped through drawMatrix to choose between the photo listener and the outside listener.
 */
package com.foodsoul.presentation.base.view.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import photoview.OutsidePhotoTapListener
import photoview.PhotoTapListener
import photoview.ScaleChangeListener

/**
 * Image view that fits its photo and lets the user zoom it (pinch or double tap, 1x to 3x) and move
 * it while zoomed; taps on and beside the photo go to their listeners.
 */
open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var photoTapListener: PhotoTapListener? = null
    private var outsidePhotoTapListener: OutsidePhotoTapListener? = null
    private var scaleChangeListener: ScaleChangeListener? = null

    /** Zoom and move applied on top of the fit-center matrix. */
    private val zoomMatrix = Matrix()
    /**
     * Base times zoom, as last set on the view; displayRect also uses it to find where the photo
     * is drawn.
     */
    private val drawMatrix = Matrix()
    /**
     * Reused by displayRect, so each call overwrites the rectangle returned by the one before.
     */
    private val rect = RectF()

    /**
     * Reads only MSCALE_X, which holds the zoom while zoomMatrix contains only uniform scaling and
     * translation.
     */
    private val scale: Float
        get() {
            val values = FloatArray(9)
            zoomMatrix.getValues(values)
            return values[Matrix.MSCALE_X]
        }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At 1x the photo fits the view, so drags are not consumed and move nothing.
            if (scale <= MIN_SCALE) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Below 1.75x it zooms to 1.75x, otherwise back to 1x: at 1x the factor is 1.75, and
            // at 2.5x it is 0.4.
            val factor = if (scale < MID_SCALE) MID_SCALE / scale else MIN_SCALE / scale
            zoomBy(factor, e.x, e.y)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val bounds = displayRect()
            if (bounds != null && bounds.contains(e.x, e.y)) {
                // Reports the tap as fractions of the photo's drawn size: a tap at x 150 on a
                // photo drawn from 100 to 300 gives 0.25.
                photoTapListener?.onPhotoTap(
                    this@PhotoView,
                    (e.x - bounds.left) / bounds.width(),
                    (e.y - bounds.top) / bounds.height()
                )
            } else {
                outsidePhotoTapListener?.onOutsidePhotoTap(this@PhotoView)
            }
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setOnPhotoTapListener(listener: PhotoTapListener?) {
        photoTapListener = listener
    }

    fun setOnOutsidePhotoTapListener(listener: OutsidePhotoTapListener?) {
        outsidePhotoTapListener = listener
    }

    fun setOnScaleChangeListener(listener: ScaleChangeListener?) {
        scaleChangeListener = listener
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        // Clamps the resulting zoom, then turns it back into the factor actually applied: at 2.5x
        // a factor of 2 gives a target of 3 and an applied factor of 1.2.
        val target = (scale * factor).coerceIn(MIN_SCALE, MAX_SCALE)
        val applied = target / scale
        zoomMatrix.postScale(applied, applied, focusX, focusY)
        // At 1x any leftover translation is dropped, so the photo returns to its fitted position.
        if (target <= MIN_SCALE) zoomMatrix.reset()
        applyMatrix()
        // The listener gets the new zoom (1 after a reset) and the clamped factor, not the raw
        // gesture factor.
        scaleChangeListener?.onScaleChange(scale, applied, focusX, focusY)
    }

    /** The fit-center matrix of the drawable in this view. */
    private fun baseMatrix(): Matrix {
        val matrix = Matrix()
        val d = drawable ?: return matrix
        val viewWidth = (width - paddingLeft - paddingRight).toFloat()
        val viewHeight = (height - paddingTop - paddingBottom).toFloat()
        // With no sized drawable, or before the view has a size, the identity matrix is used.
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return matrix
        matrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, viewWidth, viewHeight),
            Matrix.ScaleToFit.CENTER
        )
        return matrix
    }

    private fun displayRect(): RectF? {
        val d = drawable ?: return null
        // Maps the drawable's bounds through the last applied matrix, which gives the photo's
        // rectangle in view coordinates.
        rect.set(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(rect)
        return rect
    }

    private fun applyMatrix() {
        drawMatrix.set(baseMatrix())
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        // A new size changes the fit-center base, so the matrix is rebuilt; the zoom is kept.
        if (changed) applyMatrix()
        return changed
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        // the super constructor sets the drawable of android:src before this class is initialised
        @Suppress("SENSELESS_COMPARISON")
        if (zoomMatrix == null) return
        // A new drawable starts unzoomed and centred.
        zoomMatrix.reset()
        applyMatrix()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // While zoomed, stops parents from intercepting drags so the drag moves the photo.
        if (scale > MIN_SCALE) parent?.requestDisallowInterceptTouchEvent(true)
        // Always consumes the event, so this view receives the whole gesture.
        return true
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MID_SCALE = 1.75f
        const val MAX_SCALE = 3f
    }
}
