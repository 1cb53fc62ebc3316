/*
 * Lists the navigation layouts; Gson reads each one from its serialized name, and each carries a
 * string resource for its hint.
 */
package com.foodsoul.data.dto.settings

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import ru.foodsoul.c7802.R

/** Navigation layout of the app. */
enum class Template(@StringRes val hintRes: Int) {
    @SerializedName("side_menu")
    SIDE_MENU(R.string.template_side_menu),

    @SerializedName("menu_bottom")
    MENU_BOTTOM(R.string.template_menu_bottom),
}
