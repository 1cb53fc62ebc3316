package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/** Accrual and withdrawal rules of the bonus programme. */
data class BonusRuleSettings(
    @SerializedName("accrual") val accrual: BonusAccrualRule? = null,
    @SerializedName("withdraw") val withdraw: BonusWithdrawRule? = null,
)
