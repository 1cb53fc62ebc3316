package com.foodsoul.data.dto.payment

import com.google.gson.annotations.SerializedName

/** How an order is paid: on delivery, on a web page, or with Google Pay. */
enum class PaymentType {
    @SerializedName("offline")
    OFFLINE,

    @SerializedName("online")
    ONLINE,

    @SerializedName("google_pay")
    GOOGLE_PAY,
}
