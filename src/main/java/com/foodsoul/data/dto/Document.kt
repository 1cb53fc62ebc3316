package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

/** A legal document of the chain (privacy policy, terms...) shown as a web page. */
data class Document(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("url") val url: String? = null,
)
