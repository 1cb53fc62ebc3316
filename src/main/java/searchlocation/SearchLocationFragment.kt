/*
 * Runs an address search screen. A typed query is turned into a geocoding request by the stored
 * search protocol, and the results are parsed into GeoAddress items and filtered before they are
 * shown. If no usable protocol is stored, protocols are fetched first, and the search is retried
 * once a protocol can build the query. Tapping a result opens the address details screen, or the
 * map screen when its coordinates need checking; the empty view's button opens the map for a new
 * address. The view binding exists only between onCreateView and onDestroyView, and every binding
 * access depends on that window.
 */
package searchlocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.InjectingFragment
import network.RequestBuilder
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.ws.response.GeoResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import databinding.FragmentSearchLocationBinding
import di.AppComponent
import dialog.addOkButton
import app.android.ext.ResourceUtils
import app.android.ext.setInvisible
import app.android.ext.setVisible
import app.android.ext.showDialog
import app.geo.GeoMapUtils
import app.geo.GeoResponseParser
import geosearch.GeoSearchMode
import app.navigation.Screens
import app.prefs.GeoPrefs
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import api.request.GeocodingProtocolRequest
import api.request.GeocodingRequest
import ru.foodsoul.c7802.R
import app.toolbar.IconButtonController

class SearchLocationFragment : InjectingFragment() {
    companion object {
        fun create(): SearchLocationFragment = SearchLocationFragment()
    }

    private var _binding: FragmentSearchLocationBinding? = null
    /**
     * Throws when read while _binding is null, which is before onCreateView or after
     * onDestroyView.
     */
    private val binding: FragmentSearchLocationBinding
        get() = _binding!!

    private fun setupSearchToolbar() {
        val toolbar = binding.searchLocationToolbar
        val searchButton = IconButtonController()
        searchButton.setIconRes(R.drawable.ic_action_search)
        searchButton.setClickListener { binding.searchLocationView.requestSearchFocus(true) }
        toolbar.addButton(searchButton, R.string.general_search)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSearchLocationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.searchLocationToolbar.setNavigationClickListener { ResourceUtils.router().back() }

        setupSearchToolbar()
        binding.searchLocationView.initViews()
        binding.searchLocationView.setOnAddressClickListener { address -> openAddressEditor(address) }
        binding.searchLocationView.initList()
        // The toolbar is hidden while the search field has focus and shown again when focus leaves
        // it.
        binding.searchLocationView.setOnSearchFocusListener { hasFocus ->
            if (hasFocus) binding.searchLocationToolbar.setInvisible() else binding.searchLocationToolbar.setVisible()
        }
        binding.searchLocationView.setOnQueryListener { query -> searchAddress(query) }
        // Open map address selection centered on the current city, if known
        val openMapListener = View.OnClickListener {
            val city = LocationPrefs.currentCity
            // Coordinates stay null unless a current city with both latitude and longitude is
            // known, and null is passed to the map screen as is.
            var coordinates: GeoCoordinates? = null
            if (city != null) {
                val latitude = city.latitude
                val longitude = city.longitude
                if (latitude != null && longitude != null) {
                    coordinates = GeoCoordinates(latitude.toDouble(), longitude.toDouble())
                }
            }
            ResourceUtils.router().navigateTo(Screens.geoSearch(coordinates, GeoSearchMode.NEW_ADDRESS), false)
        }
        binding.searchLocationEmptyView.setTexts(R.string.search_tap_address, R.string.search_button_text)
        binding.searchLocationEmptyView.setOnButtonClickListener(openMapListener)

        // focus on search
        binding.searchLocationView.requestSearchFocus(true)
    }

    private fun searchAddress(query: String) {
        // An empty query sends no request and leaves the shown results unchanged.
        if (query.isEmpty()) return

        // Check if we have protocol already
        val protocol = GeoPrefs.searchProtocol
        val searchQuery = protocol?.buildSearchQuery(query)
        // Null either when no protocol is saved or when the saved one cannot build a query for
        // this text. In both cases protocols are fetched and the search is retried from
        // fetchGeoProtocols.
        if (searchQuery == null) {
            // fetch protocols
            fetchGeoProtocols(query)
            return
        }

        // Otherwise, just perform request
        val request = GeocodingRequest.createSearch(searchQuery)
        val builder = RequestBuilder<GeoResponse>().apply {
            onError { _ ->
                showDialog(R.string.geocoding_error) { addOkButton { } }
            }
            onSuccess { res ->
                // Parse response
                val results = GeoResponseParser.findResultList(res)
                // Check if we have a special key to verify coordinates
                val protocol = GeoPrefs.searchProtocol
                // Only the first entry of checkCoordinates is used. If the map is absent or empty,
                // the key and the value are both null.
                val checkCriteria = protocol?.response?.checkCoordinates?.entries?.firstOrNull()
                val checkCriteriaKey = checkCriteria?.key
                val checkCriteriaValue = checkCriteria?.value
                // Build address list
                val geoPointList = ArrayList<GeoAddress>()
                results?.forEach {
                    val geoAddress = GeoAddress.newInstance()
                    val protocol = GeoPrefs.searchProtocol
                    geoAddress.build(protocol?.response?.fields, it)
                    println("Geoprotocol response [SearchLocationFragment]")
                    println(geoAddress)
                    // The flag is set when the value found at the key path in this result differs
                    // from the expected value. For example, if the expected value is "exact" and
                    // the result holds "approx", the flag becomes true and the user is later sent
                    // to the map.
                    geoAddress.checkCoordinates = GeoResponseParser.resolveStringPath(checkCriteriaKey, it) != checkCriteriaValue
                    geoPointList.add(geoAddress)
                }
                // Only addresses that pass isAddressValid reach the list. The query is passed
                // along with them.
                binding.searchLocationView.showResults(
                    query,
                    geoPointList.filter { isAddressValid(it) }
                )
            }
        }

        requestManager().executeForeignCommand(request, builder)
    }

    private fun openAddressEditor(model: GeoAddress?) {
        // A null model, or one flagged for checking, opens the map in ACCEPT_ADDRESS mode. A null
        // model gives coordinates 0.0, 0.0 and no address.
        if (model == null || model.checkCoordinates) {
            // Navigate to geoposition screen for address selection
            ResourceUtils.router().navigateTo(Screens.geoSearch(
                model.run { GeoCoordinates(this?.latitude?.toDouble() ?: 0.0, this?.longitude?.toDouble() ?: 0.0) },
                GeoSearchMode.ACCEPT_ADDRESS,
                model?.let { Address.CREATOR.newInstance(it) }
            ), false)
        } else {
            // Navigate to address details screen
            ResourceUtils.router().navigateTo(Screens.addressDetails(Address.CREATOR.newInstance(model)), false)
        }
    }

    /**
     * In geolocation mode a point needs a non-empty street and coordinates inside a district of
     * the current city. With no current city, null districts are passed to findDistrict. In the
     * other mode a non-empty street is enough.
     */
    private fun isAddressValid(point: GeoAddress): Boolean {
        val isGeolocationMode = SettingsPreferences.isGeolocationMode
        return if (isGeolocationMode) {
            if (point.street.isNotEmpty()) {
                // Check whether we support this area
                val coords = GeoCoordinates(point.latitude.toDouble(), point.longitude.toDouble())
                val city = LocationPrefs.currentCity
                GeoMapUtils.findDistrict(coords, city?.districts) != null
            } else false
        } else when {
            point.street.isNotEmpty() -> true
            else -> false
        }
    }

    private fun fetchGeoProtocols(query: String) {
        val request = GeocodingProtocolRequest()
        val builder = RequestBuilder<GeocodingProtocolResponse>().apply {
            // Errors are only logged, so the user sees no results and no dialog.
            onError { throwable -> CrashlyticsManager.logThrowable(throwable) }
            onSuccess {
                GeoPrefs.saveData(it.protocols)
                // The search is retried only if the new protocol can build a query. This prevents
                // searchAddress and fetchGeoProtocols from calling each other repeatedly when the
                // fetched protocols are still unusable.
                if (GeoPrefs.searchProtocol?.buildSearchQuery(query) != null) searchAddress(query)
            }
        }
        requestManager().execute(request, builder)
    }

    override fun inject(appComponent: AppComponent) {
        // Hands the fragment to the component so its dependencies are injected.
        appComponent.inject(this)
    }
}
