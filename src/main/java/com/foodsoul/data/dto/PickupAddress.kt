package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

/** A pickup point of the city. */
class PickupAddress(
    @SerializedName("address") val address: String = "",
    @SerializedName("latitude") val latitude: Float? = null,
    @SerializedName("longitude") val longitude: Float? = null,
    /** Minutes needed to prepare an order for pickup. */
    @SerializedName("preparation_time") val preparationTime: Double? = null,
) : BaseBranch()
