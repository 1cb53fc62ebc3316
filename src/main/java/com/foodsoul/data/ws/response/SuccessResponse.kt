package com.foodsoul.data.ws.response

/** Answer that carries only the success flag. */
class SuccessResponse : BaseResponse<Any>() {

    companion object {
        fun success(): SuccessResponse = SuccessResponse().apply { isSuccess = true }
    }
}
