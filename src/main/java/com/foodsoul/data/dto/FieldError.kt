package com.foodsoul.data.dto

import java.io.Serializable

/** Names of the client fields the server rejected or asks for (read by FieldErrorSerializer). */
data class FieldError(
    val fields: List<String> = emptyList(),
) : Serializable
