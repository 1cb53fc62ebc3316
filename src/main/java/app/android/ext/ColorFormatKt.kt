package app.android.ext

import androidx.annotation.ColorInt

/**
 * Example: #CC00AA
 */
fun @receiver:ColorInt Int.toHexColorString(): String = "#%06X".format(0xFFFFFF and this)
