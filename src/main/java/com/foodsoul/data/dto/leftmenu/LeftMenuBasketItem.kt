package com.foodsoul.data.dto.leftmenu

import androidx.annotation.DrawableRes

/** The basket row of the side menu, showing the basket sum. */
class LeftMenuBasketItem(
    type: MenuTypeItem,
    title: String,
    bold: Boolean,
    @DrawableRes iconResId: Int,
    var cost: Double = 0.0,
) : MenuItem(type, title, bold, iconResId)
