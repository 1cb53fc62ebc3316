package com.foodsoul.data.dto.chat

import com.google.gson.annotations.SerializedName

/** Body of a request for the statuses of chat messages. */
data class MessageStatusBody(
    @SerializedName("messages_ids") val messageIds: List<String> = emptyList(),
)
