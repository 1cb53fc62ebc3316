/*
 * Sends the given JSON params to the device authorization endpoint and returns the parsed body,
 * throwing if it is null.
 */
package api.request

import json.JsonParams
import com.foodsoul.data.ws.response.AuthorizationResponse

class AuthorizationRequest(private val body: JsonParams) : BaseCommand<AuthorizationResponse>(AuthorizationResponse::class.java) {

    override fun execute(): AuthorizationResponse {
        return api.authorizeDevice(body).execute().body()!!
    }
}
