package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Colours of the theme, as "#rrggbb" strings. */
data class ColorScheme(
    @SerializedName("main_color") val mainColor: String? = null,
    @SerializedName("side_menu_text_color") val sideMenuTextColor: String? = null,
    @SerializedName("side_menu_background_color") val sideMenuBackgroundColor: String? = null,
)
