/*
 * Keeps three pieces of screen state: the map view, the address text view and the address being
 * built. The two view fields are dropped in onDestroyView. Each time the camera stops, the address
 * takes the new point at once and a reverse geocode starts. When no reverse protocol is stored
 * yet, the protocols are fetched and saved first, then the geocode runs again. Accepting reads the
 * current address, checks it against the city's districts in geolocation mode, and then navigates
 * to the address form.
 */
package geosearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LifecycleEventObserver
import api.request.GeocodingProtocolRequest
import api.request.GeocodingRequest
import app.android.ext.ResourceUtils
import app.android.ext.showMessageDialog
import app.geo.GeoMapUtils
import app.geo.GeoResponseParser
import app.geomap.GeolocationMapView
import app.navigation.Screens
import app.prefs.GeoPrefs
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import base.InjectingFragment
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.ws.response.GeoResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import network.RequestBuilder
import ru.foodsoul.c7802.R

/**
 * The map point of a delivery address, to place a new one or confirm the point of a found one (both modes work
 * alike): the camera starts at the given point, where it rests is reverse-geocoded, and "Deliver here" opens the
 * address form with that point.
 */
class GeoSearchFragment : InjectingFragment() {

    private var mapView: GeolocationMapView? = null
    private var addressView: TextView? = null
    private var address: Address? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_geo_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.geo_search_toolbar)
        toolbar.setTitle(R.string.geo_search_title)
        // The back arrow leaves through the app router, not through the fragment manager.
        toolbar.setNavigationClickListener { ResourceUtils.router().exit() }
        addressView = view.findViewById(R.id.geo_search_address)
        // An address passed in is shown at once. Without one the text stays empty until the first
        // geocode answer.
        address = arguments?.getParcelable(KEY_ADDRESS)
        addressView?.text = address?.addressString

        // A missing value or a value of another type gives null, and then this screen does not
        // move the camera.
        val start = arguments?.getSerializable(KEY_START_POINT) as? GeoCoordinates
        val map = view.findViewById<GeolocationMapView>(R.id.geo_search_map)
        mapView = map
        // Forwards every lifecycle event of the view to the map. The observer is tied to
        // viewLifecycleOwner, so it ends with the view.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event -> map.onLifecycleEvent(event) })
        map.cameraMoveListener = { point -> reverseGeocode(point) }
        // In geolocation mode the current city is drawn first. The camera then moves to the start
        // point at zoom 16, if there is one.
        map.mapOnInit = {
            if (SettingsPreferences.isGeolocationMode) map.showCity(LocationPrefs.currentCity)
            start?.let { map.moveCamera(it, START_ZOOM) }
        }
        // The callbacks above are set before initMap, so they are in place when the map is ready.
        map.initMap()

        view.findViewById<Button>(R.id.geo_search_accept).setOnClickListener { acceptAddress() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Late request answers then find addressView null and skip the text update, while address
        // itself is still updated.
        mapView = null
        addressView = null
    }

    /** Finds the address at [point]; the point itself is kept whatever the geocoder says. */
    private fun reverseGeocode(point: GeoCoordinates) {
        // The point is stored before the request, so accepting works even if geocoding fails or
        // never answers. An existing address keeps its other fields. With no address yet, a new
        // Address() gets the point.
        address = (address ?: Address()).copy(geoCoords = point)
        // The query text is latitude and longitude joined by a comma, for example "55.75,37.62". A
        // missing reverse protocol, or one that builds no query, sends the work to fetchProtocols.
        val query = GeoPrefs.reverseProtocol?.buildSearchQuery("${point.latitude},${point.longitude}")
        if (query == null) {
            fetchProtocols(point)
            return
        }
        val builder = RequestBuilder<GeoResponse>().apply {
            onError { throwable -> CrashlyticsManager.logThrowable(throwable) }
            onSuccess { response ->
                val item = GeoResponseParser.findResultList(response, GeoPrefs.reverseResponse?.results)?.firstOrNull()
                // When nothing is found, address keeps the point and the fields it had before, and
                // only the text changes.
                if (item == null) {
                    addressView?.setText(R.string.geo_search_address_unknown)
                } else {
                    val geoAddress = GeoAddress.newInstance()
                    geoAddress.build(GeoPrefs.reverseResponse?.fields, item)
                    // The address is rebuilt from the geocoder's fields, but its point is the
                    // camera point, not one from the geocoder.
                    address = Address.CREATOR.newInstance(geoAddress).copy(geoCoords = point)
                    addressView?.text = geoAddress.display
                }
            }
        }
        requestManager().executeForeignCommand(GeocodingRequest.createReverse(query), builder)
    }

    /** Loads the geocoding protocols, then finds the address at [point] if they allow it. */
    private fun fetchProtocols(point: GeoCoordinates) {
        val builder = RequestBuilder<GeocodingProtocolResponse>().apply {
            onError { throwable -> CrashlyticsManager.logThrowable(throwable) }
            onSuccess {
                // The protocols are saved whether or not they allow a reverse search.
                GeoPrefs.saveData(it.protocols)
                // Retries only when a reverse protocol can now build a query. Otherwise it stops
                // here and does not fetch the protocols again.
                if (GeoPrefs.reverseProtocol?.buildSearchQuery("") != null) reverseGeocode(point)
            }
        }
        requestManager().execute(GeocodingProtocolRequest(), builder)
    }

    /** Opens the address form, unless the app delivers by map areas and the point is outside all of them. */
    private fun acceptAddress() {
        // Nothing happens until an address exists, either passed in or built on the first camera
        // stop.
        val chosen = address ?: return
        val point = chosen.geoCoords
        // The district check runs only in geolocation mode and only when there is a point. An
        // address without a point goes straight on to the form.
        if (SettingsPreferences.isGeolocationMode && point != null &&
            GeoMapUtils.findDistrict(point, LocationPrefs.currentCity?.districts) == null
        ) {
            context.showMessageDialog(getString(R.string.address_out_of_delivery_zone))
            return
        }
        ResourceUtils.router().navigateTo(Screens.addressDetails(chosen), false)
    }

    companion object {
        private const val KEY_START_POINT = "start_point"
        private const val KEY_ADDRESS = "address"
        private const val START_ZOOM = 16f

        /**
         * Both values go into the arguments bundle, so they outlive the recreation of the
         * fragment. A null value is read back as null.
         */
        fun newInstance(startPoint: GeoCoordinates?, startType: GeoSearchMode, address: Address?): GeoSearchFragment =
            GeoSearchFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_START_POINT, startPoint)
                    putParcelable(KEY_ADDRESS, address)
                }
            }
    }
}
