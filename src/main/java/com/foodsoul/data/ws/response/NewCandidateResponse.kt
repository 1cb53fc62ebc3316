package com.foodsoul.data.ws.response

/** Answer to a job application. */
class NewCandidateResponse : BaseResponse<Any>() {

    @JvmName("hasError")
    fun isError(): Boolean = isError
}
