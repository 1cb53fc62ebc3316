package com.foodsoul.data.dto.push

import com.google.gson.annotations.SerializedName

/** Kind of a push notification; passed to MainActivity as the "PUSH_TYPE" extra. */
enum class PushType {
    @SerializedName("order_status")
    ORDER_STATUS,

    @SerializedName("special_offer")
    SPECIAL_OFFER,

    @SerializedName("bonuses")
    BONUSES,

    @SerializedName("feedback")
    FEEDBACK,

    @SerializedName("notification")
    NOTIFICATION,

    @SerializedName("chat")
    CHAT,
}
