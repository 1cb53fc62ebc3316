/*
 * Reads a vector drawable resource's XML into a list of paths, each with its name, geometry and
 * its own fill Paint. Drawing scales the viewport onto the bounds and fills the paths in document
 * order. Callers look up a path by name and recolour its paint before drawing. Alpha and colour
 * filter apply to every path's paint.
 */
package vector

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.PathParser
import org.xmlpull.v1.XmlPullParser

/** A vector drawable resource whose named paths can be recoloured one by one ([path]). */
class VectorDrawableBuilder(context: Context, @DrawableRes resId: Int) : Drawable() {

    /**
     * Kept in document order, so later paths are drawn over earlier ones.
     */
    private val paths = mutableListOf<PathModel>()
    /**
     * This and viewportHeight stay 1 when the vector tag has no viewport attributes.
     */
    private var viewportWidth = 1f
    private var viewportHeight = 1f
    private val width: Int
    private val height: Int

    init {
        val source = ContextCompat.getDrawable(context, resId)
        // The intrinsic size comes from the platform-loaded drawable, with -1 when it cannot be
        // loaded.
        width = source?.intrinsicWidth ?: -1
        height = source?.intrinsicHeight ?: -1
        val parser = context.resources.getXml(resId)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags are read, and only vector and path tags are used.
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "vector" -> {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", 1f)
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", 1f)
                }
                "path" -> {
                    // A path without pathData is skipped.
                    val data = parser.getAttributeValue(ANDROID, "pathData") ?: continue
                    // A missing fillColor gives 0, a fully transparent fill, until fillColor or
                    // tintColor sets one.
                    val color = parser.getAttributeIntValue(ANDROID, "fillColor", 0)
                    paths.add(PathModel(parser.getAttributeValue(ANDROID, "name"), PathParser.createPathFromPathData(data), color))
                }
            }
        }
        parser.close()
    }

    /** The path named [name] in the resource. */
    fun path(name: String): PathModel = paths.first { it.name == name }

    override fun draw(canvas: Canvas) {
        val save = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // A 24-unit viewport in 48-pixel bounds gives a scale of 2, so viewport coordinates span
        // the bounds.
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight)
        paths.forEach { canvas.drawPath(it.path, it.paint) }
        // Restoring undoes the translate and scale for whatever draws next.
        canvas.restoreToCount(save)
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    /**
     * A later fillColor replaces this alpha, but tintColor keeps it.
     */
    override fun setAlpha(alpha: Int) {
        paths.forEach { it.paint.alpha = alpha }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paths.forEach { it.paint.colorFilter = colorFilter }
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /** One path of the vector and the paint it is filled with. */
    class PathModel(val name: String?, val path: Path, @ColorInt color: Int) {

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            this.color = color
        }

        fun fillColor(@ColorInt color: Int) {
            paint.color = color
        }

        /** Colours the path keeping the alpha it has in the resource. */
        fun tintColor(@ColorInt color: Int) {
            // Setting color also replaces alpha, so alpha is saved and put back.
            val alpha = paint.alpha
            paint.color = color
            paint.alpha = alpha
        }
    }

    private companion object {
        /**
         * The namespace that every android: attribute is read under.
         */
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
