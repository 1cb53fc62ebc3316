package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/** Bonus programme of the region. */
data class BonusesSettings(
    @SerializedName("enable") val enable: Boolean? = null,
    @SerializedName("referral_enable") val referralEnable: Boolean? = null,
    @SerializedName("show_reports") val showReports: Boolean? = null,
    /** Spent bonuses reduce the sum counted for free delivery. */
    @SerializedName("free_delivery") val freeDelivery: Boolean? = null,
    /** Spent bonuses reduce the sum counted for the minimum order sum. */
    @SerializedName("minimum_sum") val minimumSum: Boolean? = null,
    @SerializedName("rule_settings") val ruleSettings: BonusRuleSettings? = null,
)
