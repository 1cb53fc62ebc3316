package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.geolocation.GeoProtocol
import com.google.gson.annotations.SerializedName

/** The third-party geocoder protocols the app must use for address search and reverse geocoding. */
class GeocodingProtocolResponse : BaseResponse<GeocodingProtocolResponse.Data>() {

    val protocols: Data?
        get() = data

    /** Search and reverse-geocoding protocols; also stored as is by GeoPrefs. */
    class Data(
        @SerializedName("search")
        val search: GeoProtocol? = null,
        @SerializedName("reverse")
        val reverse: GeoProtocol? = null
    )
}
