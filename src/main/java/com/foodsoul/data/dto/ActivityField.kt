package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

/** Field of activity of the chain: decides icons and titles of the catalogue. */
enum class ActivityField {
    @SerializedName("food_and_drink")
    FOOD_AND_DRINK,

    @SerializedName("flowers")
    FLOWERS,

    @SerializedName("other")
    OTHER,
}
