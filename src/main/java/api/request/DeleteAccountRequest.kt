/*
 * Calls the account deletion endpoint and returns its success response, throwing on a null body.
 */
package api.request

import com.foodsoul.data.ws.response.SuccessResponse

class DeleteAccountRequest : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        return api.deleteAccount().execute().body()!!
    }
}
