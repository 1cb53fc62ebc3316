package app.geo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import app.android.ext.dpToPx

/** Rounded-rectangle backgrounds of dialogs, cards, images and badges. */
object ShapeFactory {

    private const val DEFAULT_RADIUS_DP = 8f

    /** Background of the centered dialogs. */
    fun backgroundShape(context: Context): Drawable = createBackground(context)

    /** White rounded rectangle, [radius] in px (default 8 dp). */
    fun createBackground(
        context: Context,
        radius: Float = context.dpToPx(DEFAULT_RADIUS_DP).toFloat()
    ): Drawable = createDrawable(Color.WHITE, radius)

    /** Rounded rectangle of [color] with the default radius. */
    fun createBackground(context: Context, @ColorInt color: Int): Drawable =
        createDrawable(color, context.dpToPx(DEFAULT_RADIUS_DP).toFloat())

    fun createDrawable(@ColorInt color: Int, radius: Int): Drawable = createDrawable(color, radius.toFloat())

    private fun createDrawable(@ColorInt color: Int, radius: Float): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = radius
        setColor(color)
    }
}
