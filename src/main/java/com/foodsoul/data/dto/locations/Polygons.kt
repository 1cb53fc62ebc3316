package com.foodsoul.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Area of a district on the map. */
data class Polygons(
    /** Colour as "RRGGBB", without '#'. */
    @SerializedName("color") val color: String? = null,
    /** Polygons of the area, each a list of [latitude, longitude] vertices. */
    @SerializedName("coordinates") val coordinates: List<List<List<Double>>>? = null,
) : Serializable
