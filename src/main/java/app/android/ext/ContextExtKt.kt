/*
 * Kotlin extension functions on Context that read screen metrics and orientation, convert dp to
 * pixels, load and tint drawables, map colours onto the app's runtime accent colour, and launch
 * system screens by intent. Drawable loading goes through getTintedDrawable, which getDrawable and
 * drawableToBitmap build on. Colour lookup goes through resolveColor, which resolveThemeColor
 * calls with the accent check turned off so that it can compare against the resource's own accent
 * value. sendEmail and openUrl return false when no activity handles their intent.
 */
package app.android.ext

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.geo.DrawableTinter
import app.geo.ThemeColors
import app.time.DeviceInfo
import com.crashlytics.CrashlyticsManager
import ru.foodsoul.c7802.R

/**
 * Reads the current configuration on every call, so the result follows rotation; undefined or
 * square orientations count as not portrait.
 */
fun Context.isPortrait(): Boolean {
    val newConfig = this.resources.configuration
    val orientation = newConfig.orientation
    return orientation == Configuration.ORIENTATION_PORTRAIT
}

/**
 * Размер ширины экрана в пикселях
 */
val Context.screenWidthPx: Int
    get() = this.resources.displayMetrics.widthPixels

/**
 * Размер высоты экрана в пикселях
 */
val Context.screenHeightPx: Int
    get() = this.resources.displayMetrics.heightPixels

/**
 * Размер ширины экрана в dp
 */
val Context.screenWidthDp: Int
    get() = this.resources.configuration.screenWidthDp

/**
 * Размер ширины экрана в юнитах (по 300 dp)
 */
fun Context.getScreenWidthUnits(): Int {
    // Example: 720 dp gives 2.4, which floors to 2 units; any width under 300 dp gives 0.
    return Math.floor(screenWidthDp / 300.0).toInt()
}

/**
 * Passing a null colour makes getTintedDrawable skip tinting.
 */
fun Context.getDrawable(@DrawableRes drawableRes: Int): Drawable? {
    return this.getTintedDrawable(drawableRes, null)
}

fun Context.getThemedDrawable(@DrawableRes drawableRes: Int): Drawable? {
    return ThemeColors.tintDrawable(this, drawableRes)
}

fun Context.getDimenPixelSize(@DimenRes id: Int): Int {
    return this.resources.getDimensionPixelSize(id)
}

@get:ColorInt
val Context.accentColor: Int
    get() = ThemeColors.getAccentColor(this)

/**
 * Перевод дп в пиксели
 */
fun Context.dpToPxInt(value: Int): Int {
    // The product is truncated, not rounded: 10 dp at density 2.625 gives 26.25, which becomes 26.
    return (value.toFloat() * this.resources.displayMetrics.density).toInt()
}

/**
 * Перевод дп в пиксели
 */
fun Context.dpToPx(value: Float): Int {
    return (value * this.resources.displayMetrics.density).toInt()
}

/**
 * ACTION_SENDTO with a mailto URI only matches apps that handle that scheme; subject and body are
 * attached only when non-empty. Only ActivityNotFoundException is turned into false, and other
 * exceptions propagate.
 */
fun Context.sendEmail(email: String, themeMail: String?, text: String?): Boolean {
    try {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:$email")
        if (themeMail != null && themeMail.isNotEmpty()) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, themeMail)
        }
        if (text != null && text.isNotEmpty()) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        }
        this.startActivity(emailIntent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        return false
    }

    return true
}

/**
 * Количество колонок сетки: 1 на телефоне, на планшете 3 в альбомной ориентации и 2 в остальных
 */
fun Context.getGridColumns(): Int {
    // The phone check comes first, so orientation is never consulted on phones.
    if (!DeviceInfo.isTablet) {
        return 1
    }
    return if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 2
}

fun Context.openAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$packageName"))
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    // Needed when starting an activity from a non-activity context such as the application
    // context.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

/**
 * Each loader runs only if the previous one returned null. If one throws, the exception is logged
 * and the result stays whatever was set before, which is null if the first loader threw.
 */
fun Context.getTintedDrawable(@DrawableRes drawableRes: Int, @ColorInt colorInt: Int?): Drawable? {
    var result: Drawable? = null
    try {
        result = ContextCompat.getDrawable(this, drawableRes)
        if (result == null) {
            result = VectorDrawableCompat.create(resources, drawableRes, theme)
            if (result == null) {
                result = AppCompatResources.getDrawable(this, drawableRes)
            }
        }
    } catch (e: Exception) {
        CrashlyticsManager.logThrowable(e)
    }

    // Tinting happens only when a colour is given, using SRC_IN so the colour replaces the
    // drawable's own colours.
    colorInt?.let {
        DrawableTinter.tint(result, it, DrawableTinter.TintMode.SRC_IN)
    }
    return result
}

/**
 * Имеет ли телефон возможность совершать звонки. Определяется наличием
 * активити, обрабатывающих Intent.ACTION_CALL
 */
fun Context.canCall(): Boolean {
    // Only queries which activities accept a tel: ACTION_CALL intent; no call is started.
    val intent = Intent(Intent.ACTION_CALL)
    intent.data = Uri.parse("tel:5551231234")
    val packageManager = this.packageManager
    if (packageManager != null) {
        val list = packageManager.queryIntentActivities(intent, 0)
        if (list != null) {
            return CollectionUtils.hasItems(list)
        }
    }
    return false
}

fun Context.copyToClipboard(label: String?, text: String?) {
    val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // A null label falls back to the app name and null text is copied as an empty string.
    val clip = ClipData.newPlainText(label ?: getStringRes(R.string.app_name), text ?: "")
    clipboard.setPrimaryClip(clip)
}

fun Context.openUrl(url: String, newTask: Boolean): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // Required when the context is not an activity.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        this.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        return false
    }

    return true
}

fun Context.drawableToBitmap(drawableId: Int, @ColorInt colorInt: Int): Bitmap? {
    val drawable = getTintedDrawable(drawableId, colorInt) ?: return null
    // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive width
    // and height, because createBitmap rejects zero or negative sizes.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Bounds cover the whole canvas so the drawable fills the bitmap.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)

    return bitmap
}

/**
 * The ids color_accent and main_color map to the runtime accent colour; pass false to get the raw
 * resource value for any id.
 */
@ColorInt
fun Context.resolveColor(@ColorRes colorRes: Int, checkAccentColor: Boolean = true): Int {
    return if (checkAccentColor && isAccentOrMainColor(colorRes)) {
        accentColor
    } else {
        ContextCompat.getColor(this, colorRes)
    }
}

/**
 * Цвет из атрибута темы; если он совпадает с акцентным цветом ресурсов, возвращается акцентный цвет приложения
 */
@ColorInt
fun Context.resolveThemeColor(@AttrRes attrRes: Int): Int {
    val typedValue = TypedValue()
    if (this.theme.resolveAttribute(attrRes, typedValue, true)) {
        // false keeps this as the resource's own accent value, so a theme colour equal to it is
        // swapped for the runtime accent.
        val accentColor = resolveColor(R.color.color_accent, false)
        val baseColor = typedValue.data

        if (accentColor == baseColor) {
            return this.accentColor
        }

        return baseColor
    }

    // An attribute that the theme cannot resolve falls back to black.
    return Color.BLACK
}

private fun isAccentOrMainColor(@ColorRes colorRes: Int): Boolean {
    return colorRes == R.color.color_accent
            || colorRes == R.color.main_color
}
