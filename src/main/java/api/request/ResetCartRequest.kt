/*
 * Calls the cart reset endpoint and returns its success response, throwing on a null body.
 */
package api.request

import com.foodsoul.data.ws.response.SuccessResponse

class ResetCartRequest : BaseCommand<SuccessResponse>(SuccessResponse::class.java){
    
    override fun execute(): SuccessResponse {
        return api.resetCart().execute().body()!!
    }
}
