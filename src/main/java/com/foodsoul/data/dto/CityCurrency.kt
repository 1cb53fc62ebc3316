package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Currency settings of the city a branch belongs to. */
data class CityCurrency(
    /** Number of decimal places prices are rounded to. */
    @SerializedName("round") val round: Int? = null,
) : Serializable
