/*
 * Fetches the about data with the inherited timestamp and caches it under a per-chain key.
 */
package api.request

import com.foodsoul.data.ws.response.AboutResponse

class AboutRequest : BaseCommand<AboutResponse>(AboutResponse::class.java) {

    override val cacheKey: String
        get() = "getAbout_" + chainId

    override fun execute(): AboutResponse {
        return api.about(timestamp = timestamp).execute().body()!!
    }
}
