package com.foodsoul.data.dto.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A payment method of the region, and the payment of an order in the history. */
data class Payment(
    @SerializedName("type") val type: PaymentType = PaymentType.OFFLINE,
    @SerializedName("name") val name: String? = null,
    /** Google Pay merchant id and gateway. */
    @SerializedName("merchant_id") val merchantId: String? = null,
    @SerializedName("gateway") val gateway: String? = null,
    /** Return addresses of the web payment page (ONLINE). */
    @SerializedName("url_back") val urlBack: UrlBack? = null,
    /** For an order's payment: whether it has been paid. */
    @SerializedName("paid") val isPaid: Boolean? = null,
) : Serializable {

    val isGooglePay: Boolean
        get() = type == PaymentType.GOOGLE_PAY
}
