/*
 * Optionally unregisters the app, then sends the current push token and returns that response. If
 * unregistering fails, an exception stops execute before the token is sent.
 */
package api.request

import app.push.PushTokenProvider
import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.domain.exception.UnknownException

class UnregisterPushRequest(private val unregisterApplication: Boolean) : BaseCommand<SendStaticResponse>(SendStaticResponse::class.java) {

    private fun checkUnregistered() {
        // With unregisterApplication false, only the push token is sent.
        if (!unregisterApplication) return
        val response = api.unregisterApp().execute().body()!!
        if (!response.isSuccess) {
            val error = response.error
            // The error code becomes the exception message, and a missing error gives "0".
            throw UnknownException((error?.code ?: 0).toString())
        }
    }

    override fun execute(): SendStaticResponse {
        checkUnregistered()
        // A new PushTokenProvider is created on each run to read the token.
        val pushToken = PushTokenProvider().token
        return sendPushToken(pushToken)
    }

    private fun sendPushToken(pushToken: String): SendStaticResponse {
        return api.sendPushToken(pushToken).execute().body()!!
    }
}
