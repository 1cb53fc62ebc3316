package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Pickup settings of the branch. */
data class PickupSettings(
    /** Minimum order sum for pickup. */
    @SerializedName("min_sum") val minSum: Double? = null,
)
