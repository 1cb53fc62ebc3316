/*
 * Builds the background drawable for left menu rows: a ripple tinted with the left menu shadow
 * color over a state list that fills the row with that color when activated and leaves it
 * transparent otherwise.
 */
package app.menu.adapter

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import androidx.annotation.ColorInt
import app.android.ext.resolveColor
import ru.foodsoul.c7802.R

object LeftMenuBackgrounds {
    private fun createStateDrawable(
            @ColorInt backgroundSelectedColor: Int,
            @ColorInt backgroundColor: Int
    ): Drawable = StateListDrawable().apply {
        // Order matters: the activated state must be added before the empty state set, which
        // matches every state.
        addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(backgroundSelectedColor))
        addState(intArrayOf(), ColorDrawable(backgroundColor))
    }

    /**
     * RippleDrawable needs API 21; with a null mask the ripple is bounded by the state list
     * content.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createRippleDrawable(
            @ColorInt backgroundSelectedColor: Int,
            @ColorInt backgroundColor: Int
    ): Drawable = RippleDrawable(
            ColorStateList(arrayOf(intArrayOf()), intArrayOf(backgroundSelectedColor)),
            createStateDrawable(backgroundSelectedColor, backgroundColor),
            null
    )

    fun createLeftMenuBackground(context: Context): Drawable =
            createRippleDrawable(
                    context.resolveColor(R.color.shadow_color_left_menu, false),
                    Color.TRANSPARENT
            )
}
