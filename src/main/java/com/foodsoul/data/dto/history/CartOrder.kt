package com.foodsoul.data.dto.history

import com.google.gson.annotations.SerializedName

/** The basket of a past order. */
data class CartOrder(
    @SerializedName("items") val items: List<CartOrderItem> = emptyList(),
)
