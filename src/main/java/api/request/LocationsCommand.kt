/*
 * Loads locations through secondaryApi rather than api, under one fixed cache key, and the class
 * is open for subclassing.
 */
package api.request

import com.foodsoul.data.ws.response.LocationsResponse

open class LocationsCommand : BaseCommand<LocationsResponse>(LocationsResponse::class.java) {
    override val cacheKey: String get() = "getLocations"

    override fun execute(): LocationsResponse = secondaryApi.getLocations(timestamp).execute().body()!!
}
