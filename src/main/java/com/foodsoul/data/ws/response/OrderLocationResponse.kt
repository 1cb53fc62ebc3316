package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

/** Current position of the courier delivering an order. */
class OrderLocationResponse : BaseResponse<OrderLocationResponse.Data>() {

    /** Courier coordinates as decimal strings. */
    class Data(
        @SerializedName("latitude")
        val latitude: String? = null,
        @SerializedName("longitude")
        val longitude: String? = null
    )
}
