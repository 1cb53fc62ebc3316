/*
 * Calls the delete-client endpoint and returns its response, clearing the saved session when the
 * response has no data.
 */
package api.request

import app.prefs.UserPreferences
import com.foodsoul.data.ws.response.ClientResponse

class DeleteClientCommand :
        BaseCommand<ClientResponse>(ClientResponse::class.java) {

    override fun execute(): ClientResponse {
        val response = api.deleteClient.execute().body()!!
        // A response that still carries data leaves the stored session in place.
        if (response.data == null) {
            UserPreferences.instance.saveSession(null)
        }
        return response
    }
}
