package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Regional switches of the app. */
data class RegionalOptions(
    /** Ordering is blocked in the whole region. */
    @SerializedName("block_app") val isBlockApp: Boolean? = null,
    /** Phone input uses the country mask. */
    @SerializedName("phone_mask") val phoneMask: Boolean? = null,
    /** Order history shows a countdown until the order is done. */
    @SerializedName("order_countdown") val orderCountdown: Boolean? = null,
    @SerializedName("special_offer_options") val specialOfferOptions: SpecialOfferOptions? = null,
)
