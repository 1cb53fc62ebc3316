/*
 * Fetches one page of client bonuses by limit and the last id seen.
 */
package api.request

import com.foodsoul.data.ws.response.ClientBonusesResponse
import java.io.IOException

class BonusesCommand(
    private val limit: Int, private val lastId: String?
) : BaseCommand<ClientBonusesResponse>(
    ClientBonusesResponse::class.java
) {
    /**
     * The two values are joined with no separator, so limit 20 and a null lastId give
     * "GetBonusesCommand_20null".
     */
    override val cacheKey: String?
        get() = "GetBonusesCommand_" + limit + lastId

    @Throws(IOException::class)
    override fun execute(): ClientBonusesResponse {
        // `!!` turns a null body into a NullPointerException.
        return api.bonuses(limit, lastId, timestamp).execute().body()!!
    }
}
