package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.chat.Message

/** Messages of the support chat. */
class GetChatResponse : BaseResponse<List<Message>>()
