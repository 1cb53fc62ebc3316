package api.request

import app.json.JsonParams
import com.foodsoul.data.ws.response.SuccessResponse

class RecoverPasswordRequest(private val email: String) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        val recoverPasswordParams = JsonParams().apply {
            put("email", email)
        }
        return getApi().recoverPassword(recoverPasswordParams).execute().body()!!
    }
}
