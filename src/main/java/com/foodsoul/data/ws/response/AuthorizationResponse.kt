package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

/** Answer to the device authorization: the access token for the Token-Access header. */
class AuthorizationResponse : BaseResponse<AuthorizationResponse.Data>() {

    /** The issued access token. */
    class Data(
        @SerializedName("access_token")
        val accessToken: String? = null
    )
}
