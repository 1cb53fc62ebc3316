package com.foodsoul.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Phone number rule of a country: input mask and validating expression. */
data class PhoneRule(
    @SerializedName("mask") val mask: String? = null,
    @SerializedName("regular_expression") val regularExpression: String? = null,
) : Serializable
