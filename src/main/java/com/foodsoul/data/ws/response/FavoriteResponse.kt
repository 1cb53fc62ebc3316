package com.foodsoul.data.ws.response

/** Ids of the client's favourite foods. */
class FavoriteResponse : BaseResponse<List<Int>>()
