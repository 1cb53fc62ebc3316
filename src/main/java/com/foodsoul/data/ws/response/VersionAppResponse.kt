package com.foodsoul.data.ws.response

/** Answer to the app version check; the app reads no payload from it. */
class VersionAppResponse : BaseResponse<Any>()
