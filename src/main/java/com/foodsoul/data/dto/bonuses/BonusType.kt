/*
 * The reason a bonus balance changed. Each constant matches the lower-case JSON string in its
 * annotation, which Gson uses to map it.
 */
package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/** Reason of a bonus operation. */
enum class BonusType {
    @SerializedName("birthday")
    BIRTHDAY,

    @SerializedName("order")
    ORDER,

    @SerializedName("feedback")
    FEEDBACK,

    @SerializedName("promo_code")
    PROMO_CODE,

    @SerializedName("registration")
    REGISTRATION,

    @SerializedName("gift")
    GIFT,
}
