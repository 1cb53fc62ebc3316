package com.foodsoul.data.dto.geolocation

/** How a geocoder request is sent: the query as URL parameters (GET) or as a JSON body (POST). */
enum class HttpMethod {
    GET,
    POST,
}
