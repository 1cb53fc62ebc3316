package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A label (e.g. "spicy") foods can be filtered by. */
data class Label(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
) : Serializable
