package com.foodsoul.data.ws.response

/** Raw body of a geocoder search or reverse-geocode answer, parsed later by the geocoding protocol. */
class GeoResponse(data: Any) : ForeignResponse<Any>(data)
