package com.foodsoul.data.dto.geolocation

import com.google.gson.annotations.SerializedName
import json.JsonParams

/** How to call a third-party geocoder (address search or reverse geocoding) and read its answer. */
data class GeoProtocol(
    @SerializedName("url") val url: String? = null,
    @SerializedName("method") val method: HttpMethod? = null,
    @SerializedName("headers") val headers: Map<String, String>? = null,
    @SerializedName("fields") val fields: GeoFields? = null,
    @SerializedName("response") val response: GeoResponse? = null,
) {

    /**
     * Parameters of a search for [query]: the constant fields plus the query field. Null when the protocol
     * cannot be used (no URL or no query field), so that the caller fetches the protocols again.
     */
    fun buildSearchQuery(query: String): JsonParams? {
        if (url.isNullOrEmpty()) return null
        val queryField = fields?.query ?: return null
        return JsonParams().apply {
            fields?.constants?.let { putAll(it) }
            put(queryField, query)
        }
    }
}
