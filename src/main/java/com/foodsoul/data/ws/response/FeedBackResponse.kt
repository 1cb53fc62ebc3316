package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.feedback.FeedBack

/** One page of reviews (all or the client's own). */
class FeedBackResponse : BaseResponse<MutableList<FeedBack>>() {

    val feedBacks: MutableList<FeedBack>?
        get() = data
}
