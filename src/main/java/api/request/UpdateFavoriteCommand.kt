/*
 * Sends a caller-built JSON body to update favourites.
 */
package api.request

import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import json.JsonParams
import java.io.IOException

class UpdateFavoriteCommand(
    private val body: JsonParams
) : BaseCommand<UpdateFavoriteResponse>(
    UpdateFavoriteResponse::class.java
) {
    @Throws(IOException::class)
    override fun execute(): UpdateFavoriteResponse {
        // The body is passed on exactly as the caller built it.
        return api.updateFavorite(body).execute().body()!!
    }
}
