/*
 * Caches the geocoding protocol data in memory and in preferences, then exposes parts of its
 * search and reverse protocols. Each getter calls getData again, so it reflects the latest
 * saveData.
 */
package app.prefs

import com.foodsoul.data.dto.geolocation.GeoProtocol
import com.foodsoul.data.dto.geolocation.GeoResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse.Data
import json.JsonParams

object GeoPrefs : BasePrefs() {

    val instance get() = this

    private val KEY_GEOCODING_PROTOCOLS = "KEY_1"

    override val prefsName: String = "geo_pref"

    private var cachedData: Data? = null

    fun getData(): Data? {
        // The memory value wins, and only a null cache reads from storage; the stored value is not
        // cached here.
        return cachedData ?: getObject(KEY_GEOCODING_PROTOCOLS, Data::class.java)
    }

    fun saveData(value: Data?) {
        // The memory cache is set before writing, so reads see the new value at once.
        cachedData = value
        setString(KEY_GEOCODING_PROTOCOLS, toJson(cachedData))
    }

    /* SEARCH */

    val searchProtocol: GeoProtocol?
        get() = getData()?.search

    val searchUrl: String?
        get() = searchProtocol?.url

    val searchHeaders: Map<String, String>?
        get() = searchProtocol?.headers

    val searchConstants: JsonParams?
        get() = searchProtocol?.fields?.constants

    val searchResponse: GeoResponse?
        get() = searchProtocol?.response

    /* REVERSE */

    val reverseProtocol: GeoProtocol?
        get() = getData()?.reverse

    val reverseUrl: String?
        get() = reverseProtocol?.url

    val reverseHeaders: Map<String, String>?
        get() = reverseProtocol?.headers

    val reverseConstants: JsonParams?
        get() = reverseProtocol?.fields?.constants

    val reverseResponse: GeoResponse?
        get() = reverseProtocol?.response



}
