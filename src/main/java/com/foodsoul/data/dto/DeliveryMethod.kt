package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

/** How an order reaches the client. */
enum class DeliveryMethod {
    @SerializedName("pickup")
    PICKUP,

    @SerializedName("courier")
    COURIER,
}
