package com.foodsoul.data.dto.locations

/** Kind of place a LocationModel stands for. */
enum class LocationModelType {
    DISTRICT,
    PICKUP,
}
