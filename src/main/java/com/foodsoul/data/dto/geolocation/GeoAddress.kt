package com.foodsoul.data.dto.geolocation

import app.geo.GeoResponseParser

/** One result of an address search, read from a geocoder answer. */
data class GeoAddress(
    /** Main line shown in the results list. */
    var display: String = "",
    /** Second line shown in the results list; may be empty. */
    var description: String = "",
    var street: String = "",
    var house: String = "",
    /** Decimal degrees as text. */
    var latitude: String = "0",
    var longitude: String = "0",
    /** True when the point is not exact and must be confirmed on the map. */
    var checkCoordinates: Boolean = false,
) {

    /** Fills the fields from a result [item] of the answer, using the paths of [fields] (GeoResponse.fields). */
    fun build(fields: Map<String, String>?, item: Any?) {
        fun read(key: String): String? =
            fields?.get(key)?.let { GeoResponseParser.resolveStringPath(it, item) }

        read("street")?.let { street = it }
        read("house")?.let { house = it }
        read("latitude")?.let { latitude = it }
        read("longitude")?.let { longitude = it }
        display = read("display") ?: listOf(street, house).filter { it.isNotEmpty() }.joinToString(", ")
        read("description")?.let { description = it }
    }

    companion object {
        fun newInstance(): GeoAddress = GeoAddress()
    }
}
