/*
 * Sends any JSON body through sendJson and returns the success response; a null body throws at the
 * !! assertion.
 */
package api.request

import com.foodsoul.data.ws.response.SuccessResponse
import json.JsonParams

class JsonSuccessCommand(private val body: JsonParams) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {
    override fun execute(): SuccessResponse {
        return api.sendJson(body).execute().body()!!
    }
}
