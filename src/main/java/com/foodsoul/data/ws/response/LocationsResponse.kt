package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.locations.Country

/** Countries served by the chain, with their cities, districts and pickup points. */
class LocationsResponse : BaseResponse<List<Country>>() {

    val countries: List<Country>?
        get() = data
}
