/*
 * Derives UI colours from the current theme and settings. The toolbar colour selects one of four
 * themes, and the theme in turn selects a background colour. The accent colour is parsed from
 * SettingsPreferences once and kept in a field until clearCache resets it.
 */
package app.geo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.android.ext.getAccentColor
import app.android.ext.resolveColor
import app.android.ext.resolveThemeColor
import app.prefs.SettingsPreferences
import ru.foodsoul.c7802.R

object ThemeColors {

    /**
     * Zero marks an empty cache, so an accent that parses to 0 (fully transparent black) is read
     * again on every call.
     */
    private var cachedColor = 0

    // specific values for respective toolbar background color
    enum class ToolbarTheme {
        LIGHT, BLUE, DARK, BRIGHT
    }

    fun getToolbarTheme(context: Context): ToolbarTheme {
        val color = context.resolveThemeColor(R.attr.colorToolbar)
        // Only exact matches to white, dark_blue or dark_primary count. Any other toolbar colour
        // is BRIGHT.
        return when (color) {
            ContextCompat.getColor(context, R.color.white) -> ToolbarTheme.LIGHT
            ContextCompat.getColor(context, R.color.dark_blue) -> ToolbarTheme.BLUE
            ContextCompat.getColor(context, R.color.dark_primary) -> ToolbarTheme.DARK
            else -> ToolbarTheme.BRIGHT
        }
    }

    fun getAccentColor(context: Context): Int {
        if (cachedColor == 0) {
            cachedColor = try {
                // The setting is expected without '#', e.g. FF5722 becomes #FF5722. A parse
                // failure falls back to main_color.
                Color.parseColor("#${SettingsPreferences.accentColor}")
            } catch (ex: Exception) {
                context.resolveColor(R.color.main_color, false)
            }
        }
        return cachedColor
    }

    fun tintDrawable(context: Context, @DrawableRes resId: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, resId)
        // This calls the imported context extension getAccentColor, not this object's cached
        // getAccentColor.
        DrawableTinter.tint(drawable, context.getAccentColor(), DrawableTinter.TintMode.SRC_IN)
        return drawable
    }

    fun getThemeBackground(context: Context): Int {
        return when (getToolbarTheme(context)) {
            ToolbarTheme.LIGHT -> Color.argb(255, 246, 246, 246)
            ToolbarTheme.BLUE -> Color.argb(255, 44, 46, 64)
            ToolbarTheme.DARK -> Color.argb(255, 40, 40, 40)
            // BRIGHT uses the same light grey as LIGHT but at alpha 102 of 255, about 40% opacity.
            ToolbarTheme.BRIGHT -> Color.argb(102, 246, 246, 246)
        }
    }

    fun clearCache() {
        cachedColor = 0
    }

}
