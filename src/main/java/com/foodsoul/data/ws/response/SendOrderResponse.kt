package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

/** Answer to placing an order paid on delivery or at pickup. */
class SendOrderResponse : BaseResponse<SendOrderResponse.Data>() {

    val sumToPay: Double?
        get() = data?.sumToPay

    val messageSettings: MessageSettings?
        get() = data?.messageSettings

    /** Placed-order payload: the amount to pay and the confirmation text. */
    class Data(
        @SerializedName("sum_to_pay")
        val sumToPay: Double? = null,
        @SerializedName("message_settings")
        val messageSettings: MessageSettings? = null
    )

    /** Title and text of the confirmation shown after the order is placed. */
    class MessageSettings(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("message")
        val message: String? = null
    )
}
