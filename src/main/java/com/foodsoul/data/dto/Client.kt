package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Profile of the logged-in client as the shop API returns it. */
data class Client(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("phone") val phone: String? = null,
    /** Date of birth, "yyyy-MM-dd". */
    @SerializedName("date_of_birth") val dateOfBirth: String? = null,
    @SerializedName("gender") val gender: Gender? = null,
    /** Bonus balance. */
    @SerializedName("balance") val balance: Double? = null,
) : Serializable
