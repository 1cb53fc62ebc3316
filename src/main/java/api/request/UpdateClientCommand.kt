/*
 * Builds an update request from name, an optional birthday and an optional gender, then sends it.
 * The returned client is stored in user preferences only when the response is neither cached nor
 * an error.
 */
package api.request

import app.prefs.UserPreferences
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.ws.response.ClientResponse
import json.JsonParams
import java.util.Locale

class UpdateClientCommand(private val name: String, private val birthday: String?, private val gender: Gender?) :
        BaseCommand<ClientResponse>(ClientResponse::class.java) {

    /**
     * The lazy delegate builds the body on the first execute, and later runs of the same command
     * reuse those params.
     */
    private val lazyParams: JsonParams by lazy { requestBody }

    private val requestBody: JsonParams get() {
        val params = JsonParams()
        params.put("action", "update")
        params.put("name", name)
        // A null or empty birthday leaves date_of_birth out of the request.
        if (birthday != null && !birthday.isEmpty()) {
            params.put("date_of_birth", birthday)
        }
        gender?.let {
            // The enum name is lowercased with Locale.US, so the sent value does not change with
            // the device locale.
            params.put("gender", it.name.lowercase(Locale.US))
        }
        return params
    }

    override fun execute(): ClientResponse {
        val clientResponse: ClientResponse = api.updateClient(lazyParams).execute().body()!!
        if (!clientResponse.isCache && !clientResponse.isError) {
            UserPreferences.instance.client = clientResponse.data
        }
        return clientResponse
    }
}
