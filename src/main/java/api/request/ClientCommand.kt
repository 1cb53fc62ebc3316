/*
 * Loads the signed-in client's profile and saves it to user preferences when a fresh, error-free
 * reply arrives.
 */
package api.request

import app.prefs.UserPreferences
import com.foodsoul.data.ws.response.ClientResponse
import java.io.IOException

class ClientCommand : BaseCommand<ClientResponse>(
    ClientResponse::class.java
) {
    /**
     * Keyed by session token, so each session caches its own profile.
     */
    override val cacheKey: String?
        get() = "ClientCommand" + UserPreferences.instance.sessionToken


    @Throws(IOException::class)
    override fun execute(): ClientResponse {
        val response: ClientResponse = api.client(timestamp).execute().body()!!
        // A cached or error reply is returned as is and does not overwrite the stored client.
        if (response.isCache || response.isError) {
            return response
        }

        UserPreferences.instance.client = response.data
        return response
    }
}
