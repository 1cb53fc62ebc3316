package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Which basket rules a food takes part in. */
data class CartSettings(
    /** Special-offer discounts apply to the food. */
    @SerializedName("discount") val discount: Boolean = true,
    /** The food counts towards the free-delivery sum. */
    @SerializedName("free_delivery") val freeDelivery: Boolean = true,
    /** The food counts towards the minimum order sum. */
    @SerializedName("minimum_sum") val minimumSum: Boolean = true,
    /** Modifier prices are multiplied by the food quantity. */
    @SerializedName("modifiers_multiplier") val modifiersMultiplier: Boolean = false,
) : Serializable
