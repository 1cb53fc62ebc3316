package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Analytics keys of the chain. */
data class AnalyticsSettings(
    @SerializedName("google_key") val googleKey: String? = null,
)
