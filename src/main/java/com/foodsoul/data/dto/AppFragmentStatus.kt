package com.foodsoul.data.dto

/** Whether the screen a push message refers to is open right now. */
enum class AppFragmentStatus {
    /**
     * The screen named by the push is on display now.
     */
    OPEN,
    NOT_OPEN,
}
