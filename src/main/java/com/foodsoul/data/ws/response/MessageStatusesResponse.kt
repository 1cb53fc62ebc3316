package com.foodsoul.data.ws.response

/** Answer to a chat message status update; the app reads no payload from it. */
class MessageStatusesResponse : BaseResponse<Any>()
