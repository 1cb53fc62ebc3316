package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/** A notification sent to the client. */
data class Notification(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("date") val date: Date? = null,
) : Serializable
