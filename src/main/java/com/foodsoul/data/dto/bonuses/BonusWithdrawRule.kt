package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/** How many bonuses an order may be paid with. */
data class BonusWithdrawRule(
    /** Percent of the items sum payable with bonuses. */
    @SerializedName("items") val items: Double? = null,
)
