package com.foodsoul.data.dto.settings

import com.foodsoul.data.dto.about.SocialNetwork
import com.google.gson.annotations.SerializedName

/** Regional information: notice, options and social links. */
data class RegionalInfo(
    /** Text shown once on the menu. */
    @SerializedName("notice") val notice: String? = null,
    @SerializedName("options") val options: RegionalOptions? = null,
    @SerializedName("social_network") val socialNetwork: SocialNetwork? = null,
)
