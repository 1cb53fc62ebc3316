package com.foodsoul.data.ws.response

/** Answer to sending a review; `isSuccess` tells whether it was accepted. */
class SendFeedBackResponse : BaseResponse<Any>()
