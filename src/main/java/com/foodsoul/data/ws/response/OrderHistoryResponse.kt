package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.history.Order

/** Orders of the client's history (a page of it, or the one asked for by id). */
class OrderHistoryResponse : BaseResponse<List<Order>>() {

    val orders: List<Order>?
        get() = data
}
