/*
 * Reads the display size in pixels from the context's resources. heightPx and height return the
 * same value as getScreenHeight, and width returns the same value as getWidth.
 */
package app.time

import android.content.Context

/** Size of the screen in px. */
object ScreenSize {

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun heightPx(context: Context): Int = getScreenHeight(context)

    fun height(context: Context): Int = getScreenHeight(context)

    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun width(context: Context): Int = getWidth(context)
}
