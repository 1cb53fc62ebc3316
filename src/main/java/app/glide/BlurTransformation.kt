/*
 * Glide transformation that shrinks a bitmap and blurs it with RenderScript's intrinsic blur.
 * transform hands the source to blur, which clamps the radius, scales to 40%, runs the script and
 * releases every RenderScript object it created. The cache key, equals and hashCode depend only on
 * the fixed id and the radius, so instances with equal radius share cached results.
 */
package app.glide

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.crashlytics.CrashlyticsManager
import java.security.MessageDigest
import kotlin.math.roundToInt

/**
 * Use only for < Android 12, contains deprecated classes
 */
@Deprecated("Use only for < Android 12, contains deprecated classes")
class BlurTransformation(
    private val context: Context,
    private val radius: Int,
) : BitmapTransformation() {

    private val id = "com.foodsoul.glide.transformations.BlurTransformation"
    /**
     * Key bytes are the id text followed by the radius digits, so radius 10 and radius 12 produce
     * different disk cache keys.
     */
    private val idBytes = (id + radius).toByteArray(Key.CHARSET)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update(idBytes)

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // The result size comes from the 40% scale in blur, not from outWidth and outHeight.
        return blur(toTransform, radius, context)
    }

    override fun equals(other: Any?) = other is BlurTransformation && other.radius == radius
    override fun hashCode() = id.hashCode() * 31 + radius
    override fun toString(): String {
        return "BlurTransformation(radius=$radius)"
    }

    private fun blur(
        bitmap: Bitmap,
        radius: Int,
        context: Context,
    ): Bitmap {
        var rad = radius
        // The intrinsic blur accepts radii up to 25, so values are clamped to 1..25, e.g. 40
        // becomes 25 and 0 becomes 1.
        if (rad < 1) {
            rad = 1
        } else if (rad > 25) {
            rad = 25
        }
        // Shrinking first makes the blur cheaper and wider relative to the image; e.g. 1000x500
        // becomes 400x200, with filtering off.
        val scaledBitmap = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * 0.4f).roundToInt(),
            (bitmap.height * 0.4f).roundToInt(),
            false
        )
        val outBitmap = Bitmap.createBitmap(scaledBitmap)
        var rs: RenderScript? = null
        var script: ScriptIntrinsicBlur? = null
        var tempIn: Allocation? = null
        var tempOut: Allocation? = null
        // The handles are nullable vars so finally can release whichever were created before a
        // failure.
        try {
            rs = RenderScript.create(context)
            script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            tempIn = Allocation.createFromBitmap(rs, scaledBitmap)
            tempOut = Allocation.createFromBitmap(rs, outBitmap)
            script.setRadius(rad.toFloat())
            script.setInput(tempIn)
            script.forEach(tempOut)
            tempOut.copyTo(outBitmap)
        } catch (e: Exception) {
            // On failure the exception is logged and outBitmap is returned as it stands.
            CrashlyticsManager.logThrowable(e)
        } finally {
            rs?.let {
                // On API 23 and above the static release call is used rather than destroying this
                // single context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RenderScript.releaseAllContexts()
                } else {
                    it.destroy()
                }
            }
            script?.destroy()
            tempIn?.destroy()
            tempOut?.destroy()
            // Only outBitmap leaves this method, so the intermediate scaled bitmap is recycled
            // here.
            scaledBitmap.recycle()
        }
        return outBitmap
    }
}
