/*
 * Asks the server to send a password recovery for an email, sent as a one-field JSON body.
 */
package api.request

import json.JsonParams
import com.foodsoul.data.ws.response.SuccessResponse

class RecoverPasswordRequest(private val email: String) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        // The params are built inside execute, so each run sends {"email": email}.
        val recoverPasswordParams = JsonParams().apply {
            put("email", email)
        }
        return api.recoverPassword(recoverPasswordParams).execute().body()!!
    }
}
