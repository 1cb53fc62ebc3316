package api.request

import app.json.JsonParams
import com.foodsoul.data.ws.response.AuthorizationResponse

class AuthorizationRequest(private val body: JsonParams) : BaseCommand<AuthorizationResponse>(AuthorizationResponse::class.java) {

    override fun execute(): AuthorizationResponse {
        return getApi().authorize(body = body).execute().body()!!
    }
}
