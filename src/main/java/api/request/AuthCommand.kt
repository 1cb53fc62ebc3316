/*
 * Sends the given JSON to the authorize endpoint and returns the parsed response, storing any
 * session id it carries.
 */
package api.request

import app.prefs.UserPreferences
import com.foodsoul.data.ws.response.AuthResponse
import json.JsonParams

class AuthCommand(private val json: JsonParams) : BaseCommand<AuthResponse>(AuthResponse::class.java) {

    override fun execute(): AuthResponse {
        val response = api.authorize(json).execute().body()!!
        // The session is saved only when both auth and sessionId are present; otherwise the stored
        // session stays as it was.
        response.auth?.sessionId?.let { UserPreferences.instance.saveSession(it) }
        return response
    }
}
