package com.foodsoul.data.dto.leftmenu

import androidx.annotation.DrawableRes

/** A row of the side menu. */
open class MenuItem(
    val type: MenuTypeItem,
    val title: String,
    val bold: Boolean,
    @DrawableRes val iconResId: Int,
)
