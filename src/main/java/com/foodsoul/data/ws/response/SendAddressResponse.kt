package com.foodsoul.data.ws.response

/** Answer to saving or selecting a delivery address; the app reads no payload from it. */
class SendAddressResponse : BaseResponse<Any>()
