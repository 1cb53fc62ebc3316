package com.foodsoul.data.dto.geolocation

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A point on the map in decimal degrees. */
data class GeoCoordinates(
    @SerializedName("latitude") val latitude: Double = 0.0,
    @SerializedName("longitude") val longitude: Double = 0.0,
) : Serializable
