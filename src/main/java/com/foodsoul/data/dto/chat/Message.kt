package com.foodsoul.data.dto.chat

import com.google.gson.annotations.SerializedName
import java.util.Date

/** A message of the support chat. */
data class Message(
    @SerializedName("id") val id: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("date") val date: Date = Date(),
    /** True for a message written by the client, false for the support's answer. */
    @SerializedName("from_client") val isFromClient: Boolean? = null,
    /** Delivery status, e.g. "sent" or "read". */
    @SerializedName("status") val status: String? = null,
)
