package com.foodsoul.data.dto

/** A time of day without date. */
data class SimpleTime(
    val hours: Int,
    val minutes: Int,
)
