package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

/** Answer to a phone sign-in: the session and how the code is delivered. */
class AuthResponse : BaseResponse<AuthResponse.Auth>() {

    val auth: Auth?
        get() = data

    /** Sign-in state: the session id and whether a code was sent by SMS or a call is awaited. */
    class Auth(
        @SerializedName("session_id")
        val sessionId: String? = null,
        @SerializedName("sms_send")
        val smsSend: Boolean? = null,
        @SerializedName("call_waiting")
        val callWaiting: Boolean? = null
    ) {
        fun isSmsSend(): Boolean = smsSend == true

        fun isCallWaiting(): Boolean = callWaiting == true
    }
}
