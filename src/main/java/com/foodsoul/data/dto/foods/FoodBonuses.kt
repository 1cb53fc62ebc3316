package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Whether bonuses may be accrued for a food and spent on it. */
data class FoodBonuses(
    @SerializedName("accrual") val accrual: Boolean? = null,
    @SerializedName("withdraw") val withdraw: Boolean? = null,
) : Serializable
