package app.geo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import app.android.ext.dpToPxInt
import app.android.ext.getAccentColor
import com.crashlytics.CrashlyticsManager
import java.io.ByteArrayOutputStream
import java.io.File

/** Bitmaps of icons and of photos the user picks or takes. */
object BitmapUtils {

    private const val ICON_SIZE_DP = 48
    private const val JPEG_QUALITY = 90

    /** Draws [drawable] at the size it declares. */
    fun toBitmap(drawable: Drawable): Bitmap {
        // Drawables without a size report -1, and createBitmap throws on 0 or less, so each side
        // is at least 1 px.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1),
            drawable.intrinsicHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** Launcher-shortcut icon: [drawable] in the middle of a circle of the accent colour. */
    fun makeRoundIcon(context: Context, drawable: Drawable): Bitmap {
        // 48 dp; at density 3.0 this is 144 px.
        val size = context.dpToPxInt(ICON_SIZE_DP)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getAccentColor() }
        // The circle fills the square bitmap.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        // A quarter inset on each side: at 144 px the drawable spans 36..108, half the icon.
        val inset = size / 4
        drawable.setBounds(inset, inset, size - inset, size - inset)
        drawable.draw(canvas)
        return bitmap
    }

    /** New empty file for the camera to write a photo into. */
    fun createCameraPhotoFile(context: Context): File {
        // The external pictures directory is null when that storage is unavailable; the cache
        // directory is used then.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.cacheDir
        // createTempFile adds a unique part to the name and creates the file empty.
        return File.createTempFile("photo_", ".jpg", dir)
    }

    /** Copies the picked content [uri] into a cache file; null when it cannot be read. */
    fun getFileFromUri(context: Context, uri: Uri): File? = try {
        // A null stream gives null too. Both streams are closed by use, even on failure.
        context.contentResolver.openInputStream(uri)?.use { input ->
            val file = File.createTempFile("picked_", ".jpg", context.cacheDir)
            file.outputStream().use { input.copyTo(it) }
            file
        }
    } catch (e: Exception) {
        CrashlyticsManager.logThrowable(e)
        null
    }

    /** [source] turned upright as the EXIF orientation of [file] says. */
    fun rotateByExif(source: Bitmap, file: File): Bitmap {
        val degrees = try {
            // A missing tag reads as NORMAL. Flipped and transposed orientations also give 0
            // degrees.
            when (ExifInterface(file.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
            0f
        }
        // Without rotation the same bitmap is returned, not a copy.
        if (degrees == 0f) return source
        val matrix = Matrix().apply { postRotate(degrees) }
        // The last argument filters the rotated pixels.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    fun toJpegBytes(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // Quality 90 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)
        return stream.toByteArray()
    }
}
