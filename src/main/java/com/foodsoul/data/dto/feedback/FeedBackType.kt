package com.foodsoul.data.dto.feedback

import com.google.gson.annotations.SerializedName

/** Rating of a review; sent to the API as the lower-cased name. */
enum class FeedBackType {
    @SerializedName("positive")
    POSITIVE,

    @SerializedName("negative")
    NEGATIVE,
}
