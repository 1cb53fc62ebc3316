/*
 * Fetches favorite items under a cache key made of a fixed prefix, chainId and buildCacheKey.
 */
package api.request

import com.foodsoul.data.ws.response.FavoriteResponse

class FavoriteItemsCommand() : BaseCommand<FavoriteResponse>(FavoriteResponse::class.java) {

    override val cacheKey: String
        get() = "getFavoriteItems_" + chainId + buildCacheKey()

    override fun execute(): FavoriteResponse {
        return api.favorites.execute().body()!!
    }
}
