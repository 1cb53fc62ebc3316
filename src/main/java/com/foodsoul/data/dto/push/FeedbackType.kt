package com.foodsoul.data.dto.push

/** Answer given from a "rate your order" push notification. */
enum class FeedbackType {
    POSITIVE,
    NEGATIVE,
}
