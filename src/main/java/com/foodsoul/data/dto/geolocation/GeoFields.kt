package com.foodsoul.data.dto.geolocation

import com.google.gson.annotations.SerializedName
import json.JsonParams

/** Request fields of a geocoder protocol. */
data class GeoFields(
    /** Parameters sent with every request (API key, language, result limit...). */
    @SerializedName("constants") val constants: JsonParams? = null,
    /** Name of the parameter that carries the text typed by the user. */
    @SerializedName("query") val query: String? = null,
)
