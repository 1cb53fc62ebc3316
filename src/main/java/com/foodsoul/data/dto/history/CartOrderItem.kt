package com.foodsoul.data.dto.history

import com.foodsoul.data.dto.foods.Modifier
import com.google.gson.annotations.SerializedName

/** One line of a past order's basket. */
data class CartOrderItem(
    /** Id of the ordered food parameter. */
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    /** Weight or volume text. */
    @SerializedName("description") val description: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("count") val count: Int = 0,
    /** Cost of the line. */
    @SerializedName("cost") val cost: Double? = null,
    @SerializedName("modifiers") val modifiers: List<Modifier>? = null,
    @SerializedName("offers") val offers: List<HistorySpecialOffer>? = null,
)
