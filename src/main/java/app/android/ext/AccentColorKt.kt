package app.android.ext

import android.content.Context
import androidx.annotation.ColorInt
import app.geo.ThemeColors
import com.foodsoul.domain.App

/** The brand (accent) colour; a missing context (detached fragment) falls back to the application. */
@ColorInt
fun Context?.getAccentColor(): Int = ThemeColors.getAccentColor(this ?: App.instance)

@JvmName("accentColorOf")
@ColorInt
fun getAccentColor(context: Context?): Int = context.getAccentColor()
