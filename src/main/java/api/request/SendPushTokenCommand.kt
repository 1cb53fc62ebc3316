/*
 * Sends the device push token to the server.
 */
package api.request

import com.foodsoul.data.ws.response.SendStaticResponse
import java.io.IOException

class SendPushTokenCommand(
    private val pushToken: String
) : BaseCommand<SendStaticResponse>(
    SendStaticResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): SendStaticResponse {
        return api.sendPushToken(pushToken).execute().body()!!
    }
}
