package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Pre-order time limits for pickup and for delivery. */
data class PreOrderTimeLimits(
    @SerializedName("pickup") val pickupLimit: PreOrderTimeLimit? = null,
    @SerializedName("delivery") val deliveryLimit: PreOrderTimeLimit? = null,
)
