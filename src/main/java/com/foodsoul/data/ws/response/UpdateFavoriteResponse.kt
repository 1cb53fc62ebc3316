package com.foodsoul.data.ws.response

/** Answer to adding or removing a favourite food; the app reads no payload from it. */
class UpdateFavoriteResponse : BaseResponse<Any>()
