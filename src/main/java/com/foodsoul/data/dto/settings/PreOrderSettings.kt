package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Pre-order settings of the branch. */
data class PreOrderSettings(
    @SerializedName("enable") val enable: Boolean? = null,
    @SerializedName("mode") val mode: PreOrderMode? = null,
    @SerializedName("time_limits") val timeLimits: PreOrderTimeLimits? = null,
)
