package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.feedback.OrderFeedback

/** The client's orders that can still be reviewed. */
class OrderFeedBackResponse : BaseResponse<List<OrderFeedback>>()
