/*
 * Runs a geocoding lookup against a URL set in GeoPrefs, either as GET with query parameters or as
 * POST with a body, and wraps the raw result in GeoResponse. The companion factory reads the
 * configured method for reverse or search lookups and builds the request, then execute picks the
 * matching Api call. Unlike most requests here it uses BaseRequest's service().
 */
package api.request

import app.geo.JsonMapParser
import json.JsonParams
import app.prefs.GeoPrefs
import com.foodsoul.data.dto.geolocation.HttpMethod
import com.foodsoul.data.dto.geolocation.HttpMethod.GET
import com.foodsoul.data.dto.geolocation.HttpMethod.POST
import com.foodsoul.data.ws.response.GeoResponse

class GeocodingRequest(private val url: String?, private val query: JsonParams, private val headers: Map<String, String>?,
                       private val mapObject: JsonParams, private val httpMethod: HttpMethod
) : BaseRequest<GeoResponse>(GeoResponse::class.java) {

    override fun execute(): GeoResponse {
        return when (httpMethod) {
            GET -> {
                // Only query is used for GET; mapObject is ignored on this branch.
                val response = service().geocodeGet(url, JsonMapParser.parseHashMap(query), headers).execute().body()
                GeoResponse(response!!)
            }
            POST -> {
                // Only mapObject is used for POST, which is why the factory passes an empty query
                // here.
                val response = service().geocodePost(url, headers, JsonMapParser.parseHashMap(mapObject)).execute().body()
                GeoResponse(response!!)
            }
        }
    }

    companion object GeocodingRequestFactory {

        // GET sends the query as URL parameters, POST sends it as the body
        fun createReverse(query: JsonParams): GeocodingRequest {
            // When no geo data or method is stored, the lookup falls back to POST.
            return when (GeoPrefs.getData()?.reverse?.method ?: POST) {
                // Missing headers become an empty map, so execute never passes null headers from
                // the factory.
                GET -> GeocodingRequest(GeoPrefs.reverseUrl, query, GeoPrefs.reverseHeaders ?: emptyMap(), query, GET)
                POST -> GeocodingRequest(GeoPrefs.reverseUrl, JsonParams(), GeoPrefs.reverseHeaders ?: emptyMap(), query, POST)
            }
        }

        fun createSearch(query: JsonParams): GeocodingRequest {
            return when (GeoPrefs.getData()?.search?.method ?: POST) {
                GET -> GeocodingRequest(GeoPrefs.searchUrl, query, GeoPrefs.searchHeaders ?: emptyMap(), JsonParams(), GET)
                POST -> GeocodingRequest(GeoPrefs.searchUrl, JsonParams(), GeoPrefs.searchHeaders ?: emptyMap(), query, POST)
            }
        }
    }
}
