package com.foodsoul.data.dto.about

import com.foodsoul.data.dto.delivery.WorkTimeDay

/**
 * Weekly office hours shown on the "about" page, Monday first (index 0) to Sunday (index 6).
 * Read from and written to JSON by AboutWorkTimeWeekSerializer.
 */
class AboutWorkTime(val days: List<WorkTimeDay> = emptyList())
