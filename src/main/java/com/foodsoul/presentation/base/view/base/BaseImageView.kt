/*
 * Adds tinting to AppCompatImageView.
 */
package com.foodsoul.presentation.base.view.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat

/** The app's image view; [setImageColor] tints its image. */
open class BaseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setImageColor(@ColorInt color: Int) {
        // A tint list built from one colour applies that colour in every view state.
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
    }
}
