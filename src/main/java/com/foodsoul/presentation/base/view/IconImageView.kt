package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import com.foodsoul.presentation.base.view.base.BaseImageView

/** Image view of an icon (list and toolbar icons, the captcha refresh button). */
open class IconImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr)
