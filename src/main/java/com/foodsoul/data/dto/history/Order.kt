package com.foodsoul.data.dto.history

import com.foodsoul.data.dto.payment.Payment
import com.google.gson.annotations.SerializedName
import java.util.Date

/** An order of the client's history. */
data class Order(
    @SerializedName("id") val id: String? = null,
    /** Number shown to the client. */
    @SerializedName("number") val number: String? = null,
    /** API status code: creation, not_processed, confirmed, in_kitchen, ..., done, canceled. */
    @SerializedName("status") val status: String? = null,
    @SerializedName("date") val date: Date? = null,
    @SerializedName("payment") val payment: Payment? = null,
    @SerializedName("cart") val cartOrder: CartOrder = CartOrder(),
    @SerializedName("address") val address: String? = null,
    @SerializedName("total") val total: Double? = null,
    @SerializedName("delivery_cost") val deliveryCost: Double? = null,
    @SerializedName("discount") val discount: Double? = null,
    @SerializedName("bonuses_accrual") val bonusesAccrual: Double? = null,
    @SerializedName("bonuses_withdraw") val bonusesWithdraw: Double? = null,
    /** Minutes the order needs from [timestampCountdown] on, as text. */
    @SerializedName("minutes_to_done") val minutesToDone: String? = null,
    /** Start of the countdown, epoch seconds as text. */
    @SerializedName("timestamp_countdown") val timestampCountdown: String? = null,
)
