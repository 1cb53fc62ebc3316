package com.foodsoul.data.dto.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Return addresses of the web payment page; the web view closes when it reaches one of them. */
data class UrlBack(
    @SerializedName("success") val success: String? = null,
    @SerializedName("fail") val fail: String? = null,
) : Serializable
