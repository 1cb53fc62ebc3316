package com.foodsoul.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** How a currency (money or bonuses) is written. */
data class CurrencyText(
    @SerializedName("symbol") val symbol: String? = null,
) : Serializable
