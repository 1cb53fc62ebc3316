package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

/** Answer to placing (or checking) an order paid online: the order to pay and the amount. */
class SendWebOrderResponse : BaseResponse<SendWebOrderResponse.Data>() {

    val orderId: String
        get() = data?.orderId.orEmpty()

    val sumToPay: Double?
        get() = data?.sumToPay

    /** Web order payload. */
    class Data(
        @SerializedName("order_id")
        val orderId: String? = null,
        @SerializedName("sum_to_pay")
        val sumToPay: Double? = null
    )
}
