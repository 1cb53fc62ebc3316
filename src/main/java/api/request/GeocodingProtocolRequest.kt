/*
 * Fetches the geocoding protocol settings from the API; !! throws when the body is null.
 */
package api.request

import com.foodsoul.data.ws.response.GeocodingProtocolResponse

class GeocodingProtocolRequest : BaseCommand<GeocodingProtocolResponse>(GeocodingProtocolResponse::class.java) {

    override fun execute(): GeocodingProtocolResponse {
        return api.geocodingProtocol().execute().body()!!
    }
}
