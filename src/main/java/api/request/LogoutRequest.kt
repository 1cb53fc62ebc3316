/*
 * Calls the logout endpoint and returns its success response, throwing on a null body.
 */
package api.request

import com.foodsoul.data.ws.response.SuccessResponse

class LogoutRequest() : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        return api.logout().execute().body()!!
    }
}
