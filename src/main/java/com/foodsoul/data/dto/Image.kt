package com.foodsoul.data.dto

import java.io.Serializable

/** An image reference of the API (read and written by ImageSerializer). */
data class Image(
    val url: String? = null,
) : Serializable
