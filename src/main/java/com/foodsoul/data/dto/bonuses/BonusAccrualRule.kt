package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/** How bonuses are accrued for an order. */
data class BonusAccrualRule(
    /** Percent of the item cost accrued as bonuses. */
    @SerializedName("items_percent") val itemsPercent: Double? = null,
    /** Bonuses may be spent on orders. */
    @SerializedName("withdraw") val withdraw: Boolean? = null,
    /** Accrual is reduced in proportion to the bonuses spent. */
    @SerializedName("decrease") val decrease: Boolean? = null,
)
