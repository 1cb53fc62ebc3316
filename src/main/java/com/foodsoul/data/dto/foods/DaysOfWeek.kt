package com.foodsoul.data.dto.foods

import java.io.Serializable

/** Days of the week (1 = Monday ... 7 = Sunday, as strings) an offer works on (read by DaysOfWeekSerializer). */
data class DaysOfWeek(
    val days: List<String> = emptyList(),
) : Serializable
