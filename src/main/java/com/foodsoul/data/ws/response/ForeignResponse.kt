package com.foodsoul.data.ws.response

/** Answer of a third-party service (not the shop API), holding its body as read. */
abstract class ForeignResponse<T>(val data: T?)
