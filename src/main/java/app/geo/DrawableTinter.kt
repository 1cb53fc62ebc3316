/*
 * Applies a colour filter to a drawable, using one of the PorterDuff modes listed in TintMode.
 */
package app.geo

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/** Tints drawables with a colour filter. */
object DrawableTinter {

    enum class TintMode(val mode: PorterDuff.Mode) {
        SRC_IN(PorterDuff.Mode.SRC_IN)
    }

    fun tint(drawable: Drawable?, @ColorInt color: Int, mode: TintMode) {
        // mutate keeps the filter off other drawables that share the same state. A null drawable
        // is ignored.
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, mode.mode)
    }
}
