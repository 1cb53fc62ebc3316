package com.foodsoul.data.dto.specialOffers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** What a special offer requires in the basket ([condition]) and what it gives ([action]). */
data class SpecialOfferIds(
    @SerializedName("condition") val condition: OfferIds? = null,
    @SerializedName("action") val action: OfferIds? = null,
) : Serializable
