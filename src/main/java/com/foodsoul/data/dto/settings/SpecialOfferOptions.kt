package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** How informing special offers are shown in the menu. */
data class SpecialOfferOptions(
    @SerializedName("offers_as_separate_section") val offersAsSeparateSection: Boolean? = null,
    @SerializedName("show_title_menu") val showTitleMenu: Boolean? = null,
)
