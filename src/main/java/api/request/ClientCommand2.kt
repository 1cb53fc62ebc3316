package api.request

import app.prefs.UserPreferences
import com.foodsoul.data.ws.response.ClientResponse

class ClientCommand2 :
        BaseCommand<ClientResponse>(ClientResponse::class.java) {

    override fun execute(): ClientResponse {
        val response = api.client.execute().body() as ClientResponse
        if (response.data == null) {
            UserPreferences.instance.saveSession(null)
        }
        return response
    }
}
