package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Display options of a food. */
data class FoodOptions(
    /** The food is listed in the "recommended" category. */
    @SerializedName("recommend") val recommend: Boolean? = null,
) : Serializable
