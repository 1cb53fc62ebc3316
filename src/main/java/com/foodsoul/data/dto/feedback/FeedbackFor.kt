package com.foodsoul.data.dto.feedback

import java.util.Locale

/** Whose reviews to load: the client's own or everybody's. */
enum class FeedbackFor {
    CLIENT,
    ALL;

    /** The name as the API takes it. */
    val lowerName: String
        get() = name.lowercase(Locale.US)
}
