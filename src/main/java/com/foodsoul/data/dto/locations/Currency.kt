package com.foodsoul.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Currency of a country. */
data class Currency(
    /** ISO 4217 code, e.g. "RUB". */
    @SerializedName("code") val code: String? = null,
    @SerializedName("text") val currencyText: CurrencyText? = null,
) : Serializable
