package com.foodsoul.data.dto.locations

/** What the user changed on the location screen. */
enum class LocationViewState {
    FIRST_START,
    CHANGED_COUNTY,
    CHANGED_CITY,
    CHANGED_NOTHING,
}
