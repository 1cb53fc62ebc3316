package api.request

import com.foodsoul.data.ws.response.SuccessResponse
import java.io.IOException

/**
 * Calls the API's simple success endpoint and returns its success response.
 */
class SimpleSuccessCommand : BaseCommand<SuccessResponse>(
    SuccessResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): SuccessResponse {
        // A null body throws through `!!`.
        return api.simpleSuccess().execute().body()!!
    }
}
