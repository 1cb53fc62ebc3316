package com.foodsoul.data.dto.settings

import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.bonuses.BonusesSettings
import com.foodsoul.data.dto.payment.Payment
import com.google.gson.annotations.SerializedName

/** Settings of the region (branch data): forms, payments, bonuses, pre-order, pickup. */
data class RegionalSettings(
    @SerializedName("info") val info: RegionalInfo? = null,
    @SerializedName("fields") val fields: List<TextData>? = null,
    @SerializedName("payments") var payments: List<Payment>? = null,
    @SerializedName("bonuses_settings") val bonusesSettings: BonusesSettings? = null,
    @SerializedName("pickup_settings") val pickupSettings: PickupSettings? = null,
    @SerializedName("pre_order_settings") val preOrderSettings: PreOrderSettings? = null,
)
