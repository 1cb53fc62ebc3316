package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** How soon and how far ahead a pre-order may be placed. */
data class PreOrderTimeLimit(
    @SerializedName("minimum_minutes") val minimumMinutes: Int? = null,
    @SerializedName("maximum_days") val maximumDays: Int? = null,
)
