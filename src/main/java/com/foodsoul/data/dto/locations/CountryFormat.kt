package com.foodsoul.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Display formats of a country. */
data class CountryFormat(
    /** Price format, e.g. "%s ₽". */
    @SerializedName("cost") val cost: String? = null,
    /** Date and time pattern, e.g. "HH:mm dd/MM/yyyy". */
    @SerializedName("date") val date: String? = null,
) : Serializable
