package com.foodsoul.data.dto.geolocation

import com.google.gson.annotations.SerializedName

/** How to read a geocoder answer. Paths are dot-separated keys into the answer's JSON. */
data class GeoResponse(
    /** Path to the list of results in the answer. */
    @SerializedName("results") val results: String? = null,
    /** Path of each GeoAddress field (display, description, street, house, latitude, longitude) in a result. */
    @SerializedName("fields") val fields: Map<String, String>? = null,
    /**
     * One entry: a path in a result and the value it has when the result's coordinates are exact.
     * A result with another value must have its point confirmed on the map.
     */
    @SerializedName("check_coordinates") val checkCoordinates: Map<String, String>? = null,
)
