package com.foodsoul.data.dto.locations

import com.foodsoul.data.dto.PickupAddress
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A city with its delivery districts and pickup points. */
data class City(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("districts") val districts: List<District>? = null,
    @SerializedName("pickup_addresses") val pickupAddresses: List<PickupAddress>? = null,
    /** City centre, decimal degrees as text. */
    @SerializedName("latitude") val latitude: String? = null,
    @SerializedName("longitude") val longitude: String? = null,
    /** Time zone id, e.g. "Europe/Moscow". */
    @SerializedName("time_zone") val timeZone: String? = null,
) : Serializable
