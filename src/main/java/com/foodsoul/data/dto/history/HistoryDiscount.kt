package com.foodsoul.data.dto.history

import com.google.gson.annotations.SerializedName

/** Discount of a special offer in a past order. */
data class HistoryDiscount(
    /** Money for FIXED, percent for PERCENT, per item. */
    @SerializedName("amount") val amount: Double? = null,
    /** Number of items discounted, as text. */
    @SerializedName("count") val count: String? = null,
    @SerializedName("type") val type: HistoryDiscountType? = null,
)
