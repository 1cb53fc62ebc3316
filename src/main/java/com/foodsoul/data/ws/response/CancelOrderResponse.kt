package com.foodsoul.data.ws.response

/** Answer to an order cancellation; `isSuccess` tells whether the order was cancelled. */
class CancelOrderResponse : BaseResponse<Any>()
