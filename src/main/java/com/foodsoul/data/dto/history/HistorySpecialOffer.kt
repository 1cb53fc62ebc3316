package com.foodsoul.data.dto.history

import com.google.gson.annotations.SerializedName

/** A special offer applied to a line of a past order. */
data class HistorySpecialOffer(
    @SerializedName("name") val name: String? = null,
    /** Special offer type code, read by SpecialOfferTypeParser. */
    @SerializedName("type") val type: String? = null,
    @SerializedName("discount") val discount: HistoryDiscount? = null,
)
