/*
 * Exercises the address search end to end. Before each test the geocoding protocol is fetched from
 * the shop-API replacement and stored in GeoPrefs. search then builds the query from that
 * protocol, sends it through the controller and turns the found items into GeoAddress values using
 * the stored field paths. A test that changes the protocol's method or URL saves a modified copy
 * back into GeoPrefs, so every later search in that test uses it. The last test calls
 * GeoResponseParser's path lookups directly on a hand-made answer.
 */
package app.geo

import api.request.GeocodingProtocolRequest
import api.request.GeocodingRequest
import app.network.ApiFactory
import app.prefs.GeoPrefs
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.dto.geolocation.HttpMethod
import com.foodsoul.data.ws.response.GeoResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.domain.App
import network.RequestBuilderImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.ShopApiRule
import testing.idleUntil

/** The address search: the geocoder is called as its protocol says and its results become addresses. */
@RunWith(RobolectricTestRunner::class)
class GeoResponseParserTest {

    /**
     * The rule's server answers both the protocol request and the searches; received and baseUrl
     * below read from it.
     */
    @get:Rule
    val api = ShopApiRule()

    /**
     * A getter, so the controller is looked up from App.instance at each use.
     */
    private val controller get() = App.instance.appComponent.foodSoulController

    @Before
    fun loadProtocol() {
        // Set only by the success callback; idleUntil holds the test until it flips, so no test
        // starts before the protocols are saved.
        var loaded = false
        val callback = RequestBuilderImpl<GeocodingProtocolResponse>()
        // Saving must happen first: search reads searchProtocol and searchResponse, and
        // useSearchProtocol reads searchUrl and reverseProtocol from GeoPrefs.
        callback.onSuccess { GeoPrefs.saveData(it.protocols); loaded = true }
        controller.execute(GeocodingProtocolRequest(), callback)
        idleUntil { loaded }
    }

    /** Searches [query] as SearchLocationFragment does: the found addresses, or null when the answer failed. */
    private fun search(query: String): List<GeoAddress>? {
        // Stays null until either callback fires; wrapping both outcomes in a Result lets the wait
        // end on a failure too.
        var answer: Result<GeoResponse>? = null
        val callback = RequestBuilderImpl<GeoResponse>()
        callback.onSuccess { answer = Result.success(it) }
        callback.onError { answer = Result.failure(it) }
        // Both !! assume the protocol was loaded in loadProtocol and that buildSearchQuery
        // accepted the query; otherwise this throws before any request is sent.
        controller.executeForeignCommand(GeocodingRequest.createSearch(GeoPrefs.searchProtocol!!.buildSearchQuery(query)!!), callback)
        idleUntil { answer != null }
        // A failed answer returns null here, which is how a failure is told apart from an answer
        // with no results.
        val response = answer!!.getOrNull() ?: return null
        // Only the first checkCoordinates entry counts: its key is a path into each result, and
        // its value is the one for which no map check is needed.
        val check = GeoPrefs.searchResponse?.checkCoordinates?.entries?.first()
        // If findResultList gives null, search gives null as well; an answer with no items maps to
        // an empty list.
        return GeoResponseParser.findResultList(response)?.map {
            GeoAddress.newInstance().apply {
                build(GeoPrefs.searchResponse?.fields, it)
                // A result is flagged when its value at the check path differs from the configured
                // value: "Tverskaya 99" below comes back true, "Tverskaya 3" false.
                checkCoordinates = GeoResponseParser.resolveStringPath(check?.key, it) != check?.value
            }
        }
    }

    /**
     * Swaps only the search protocol's method and URL and keeps the reverse protocol. url defaults
     * to the stored one, so a method-only change keeps the address.
     */
    private fun useSearchProtocol(method: HttpMethod, url: String? = GeoPrefs.searchUrl) =
        GeoPrefs.saveData(GeocodingProtocolResponse.Data(GeoPrefs.searchProtocol!!.copy(method = method, url = url), GeoPrefs.reverseProtocol))

    @Test
    fun resultsBecomeAddressesWithStreetHouseAndPoint() {
        // single() also asserts that the geocoder found exactly one item for this query.
        val found = search("Tverskaya 3")!!.single()
        // Coordinates are compared as strings, the form resolveStringPath gives them in.
        assertEquals(listOf("Tverskaya street", "3", "55.76", "37.6096"), listOf(found.street, found.house, found.latitude, found.longitude))
        assertEquals("Tverskaya street, 3", found.display)
        assertEquals(false, found.checkCoordinates)

        // A house the geocoder only places at its street must be confirmed on the map
        val approximate = search("Tverskaya 99")!!.single()
        assertEquals("99", approximate.house)
        assertTrue(approximate.checkCoordinates)
    }

    @Test
    fun getSendsTheQueryInTheAddressAndPostInTheBody() {
        search("Tverskaya 3")
        // received lists every request to the path in arrival order; last() picks this search's
        // request.
        val get = api.server.received("geocoder/search").last()
        // With GET, both the query and the protocol's limit travel as URL parameters.
        assertEquals(listOf("GET", "Tverskaya 3", "10"), listOf(get.method, get.query["q"], get.query["limit"]))

        // From here on the stored protocol uses POST, so the next search takes the POST path.
        useSearchProtocol(HttpMethod.POST)
        assertEquals(1, search("Tverskaya 3")!!.size)
        val post = api.server.received("geocoder/search").last()
        // POST leaves q out of the URL and sends the query in the JSON body instead.
        assertEquals(listOf("POST", null, "Tverskaya 3"), listOf(post.method, post.query["q"], post.json.get("q").asString))
    }

    @Test
    fun emptyOrFailedAnswerGivesNoAddresses() {
        // No results gives an empty list, not null, so callers can tell it from a failure.
        assertEquals(emptyList<GeoAddress>(), search("Nowhere lane"))

        // The geocoder does not answer: the search reports an error (the screen shows its dialog)
        useSearchProtocol(HttpMethod.GET, url = api.server.baseUrl + "geocoder/missing")
        assertNull(search("Tverskaya 3"))
    }

    @Test
    fun pathsReachNestedValuesAndListItemsAndWholeNumbersLoseTheirDecimals() {
        // Gson reads the text into plain maps and lists, with every number as a Double; the parser
        // walks that structure.
        val answer = GeoResponse(
            ApiFactory.createGson().fromJson(
                """{"response": {"items": [{"address": {"street": "Arbat", "house": 12}, "pos": [55.75, 37.59]}]}}""",
                Any::class.java
            )
        )
        // The explicit path replaces the protocol's own; each dot-separated segment is a key into
        // the next object.
        val item = GeoResponseParser.findResultList(answer, "response.items")!!.single()

        // Gson read 12 as 12.0; resolveStringPath gives it back as "12", without the decimal.
        assertEquals("12", GeoResponseParser.resolveStringPath("address.house", item))
        // A numeric segment indexes a list: 1 is the second element of pos.
        assertEquals("37.59", GeoResponseParser.resolveStringPath("pos.1", item))
        // A path to an object, past the end of a list or to a missing key gives nothing
        assertNull(GeoResponseParser.resolveStringPath("address", item))
        // pos holds two items, so index 2 is past the end.
        assertNull(GeoResponseParser.resolveStringPath("pos.2", item))
        // A missing list path gives null here, which search passes on as null.
        assertNull(GeoResponseParser.findResultList(answer, "response.features"))
    }
}
