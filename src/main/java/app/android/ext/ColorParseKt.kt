/*
 * Parses a color string, falling back to the color resolved from the theme attribute when the
 * input is null, empty or unparseable.
 */
package app.android.ext

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

@ColorInt
fun String?.parseColorOrDefault(
    context: Context,
    @AttrRes defaultColorRes: Int
): Int {
    return if (this.isNullOrEmpty()) {
        context.resolveThemeColor(defaultColorRes)
    } else {
        try {
            // The string is expected without its leading hash, e.g. "CC00AA" is parsed as
            // "#CC00AA".
            Color.parseColor("#$this")
        } catch (exc: Exception) {
            context.resolveThemeColor(defaultColorRes)
        }
    }
}
