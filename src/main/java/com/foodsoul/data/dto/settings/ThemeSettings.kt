package com.foodsoul.data.dto.settings

import com.foodsoul.data.dto.ActivityField
import com.google.gson.annotations.SerializedName

/** Look of the app chosen for the chain. */
data class ThemeSettings(
    @SerializedName("color_scheme") val colorScheme: ColorScheme? = null,
    @SerializedName("auto_change_theme") val autoChangeTheme: Boolean? = null,
    @SerializedName("theme_name") val themeName: String? = null,
    @SerializedName("field_of_activity") val fieldOfActivity: ActivityField? = null,
    @SerializedName("template") val template: Template? = null,
    @SerializedName("bottom_menu_bold") val bottomMenuBold: Boolean? = null,
    @SerializedName("bottom_menu_show_titles") val bottomMenuShowTitles: Boolean? = null,
    @SerializedName("bold_text_side_menu") val boldTextSideMenu: Boolean? = null,
    /** Image shown for items without their own image. */
    @SerializedName("default_image") val defaultImage: String? = null,
    @SerializedName("logo_image") val logoImage: String? = null,
)
