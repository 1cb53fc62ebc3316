package com.foodsoul.data.ws.response

/** Answer to registering or unregistering the push token; only the success flag and error matter. */
class SendStaticResponse : BaseResponse<Any>()
