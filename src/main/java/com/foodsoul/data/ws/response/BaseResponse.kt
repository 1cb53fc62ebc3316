package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.FieldError
import com.google.gson.annotations.SerializedName

/** Envelope of every shop-API answer: cache flag, timestamp, success flag, error and the payload in `data`. */
abstract class BaseResponse<T> {

    /** True when the server answers "not modified since [timestampLong]": the cached copy stays valid. */
    @SerializedName("is_cache")
    val isCache: Boolean = false

    /** Version of the payload; sent back as `timestamp` on the next request for the cache check. */
    @SerializedName("timestamp")
    val timestampLong: Long = 0

    @SerializedName("success")
    var isSuccess: Boolean = false
        protected set

    @SerializedName("error")
    val error: ResponseError? = null

    @SerializedName("data")
    val data: T? = null

    val isError: Boolean
        get() = error != null

    /** Error payload that ResponseErrorMapper turns into a domain exception. */
    class ResponseError(
        @SerializedName("code")
        val code: Int? = null,
        @SerializedName("message")
        val message: String? = null,
        /** Client fields the server wants filled in (sign-up). */
        @SerializedName("fields")
        val fields: FieldError? = null,
        /** Extra values of some errors: blocked "user_id" and "phone", out-of-stock "name", "count", "need". */
        @SerializedName("details")
        val details: Map<String, String>? = null
    )
}
