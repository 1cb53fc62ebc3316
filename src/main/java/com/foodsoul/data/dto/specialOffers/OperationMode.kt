package com.foodsoul.data.dto.specialOffers

import com.google.gson.annotations.SerializedName

/** How a special offer is activated. */
enum class OperationMode {
    /** Applies by itself when its conditions are met. */
    @SerializedName("automatic")
    AUTOMATIC,

    /** Applies after the client enters its promo code. */
    @SerializedName("promo")
    PROMO,

    /** Only shown as a banner or a sale. */
    @SerializedName("informing")
    INFORMING,
}
