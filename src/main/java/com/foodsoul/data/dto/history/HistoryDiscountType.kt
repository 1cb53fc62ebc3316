package com.foodsoul.data.dto.history

import com.google.gson.annotations.SerializedName

/** Whether a past discount was a fixed sum or a percent. */
enum class HistoryDiscountType {
    @SerializedName("fixed")
    FIXED,

    @SerializedName("percent")
    PERCENT,
}
