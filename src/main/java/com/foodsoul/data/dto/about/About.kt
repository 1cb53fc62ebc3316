package com.foodsoul.data.dto.about

import com.google.gson.annotations.SerializedName

/** The "about" page of the chain. */
data class About(
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("site") val site: String? = null,
    /** Office hours of the chain. */
    @SerializedName("work_time") val workTime: AboutWorkTime? = null,
    @SerializedName("social_network") val socialNetwork: SocialNetwork? = null,
)
