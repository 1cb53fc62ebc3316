package com.foodsoul.data.dto.feedback

import com.google.gson.annotations.SerializedName
import java.util.Date

/** An order of the client that can be reviewed. */
data class OrderFeedback(
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("order_number") val orderNumber: String = "",
    @SerializedName("date") val date: Date? = null,
)
