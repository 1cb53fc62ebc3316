/*
 * Reloads the location data and reconciles the user's stored selection in LocationPrefs with it.
 * onLocationsUpdate starts loadLocations only when a country, city and branch are already stored.
 * A successful response goes to applyLocations, which matches the saved items against the new
 * lists and clears whatever is no longer present. Changing or clearing the city empties the basket
 * and drops the district, pickup and saved address, and switching to a different branch wipes the
 * GeoPrefs data. The listener properties report the outcome, and isLoading keeps only one request
 * in flight.
 */
package auth

import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.ws.response.LocationsResponse
import api.request.LocationsCommand
import app.basket.CartManager
import app.geo.AppExecutors
import app.geo.GeoMapUtils
import app.order.StatisticsLoader
import app.prefs.GeoPrefs
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.session.FoodSoulController
import network.RequestBuilder

class LocationsUpdater(private val foodSoulController: FoodSoulController, private val appExecutors: AppExecutors, private val basket:CartManager) {

    companion object {
        private const val ACTION_UPDATE_LOCATIONS = "ACTION_UPDATE_LOCATIONS"
        private const val ACTION_UPDATE_STATISTIC = "ACTION_UPDATE_STATISTIC"

        private fun setLoading(updater: LocationsUpdater, value: Boolean) {
            updater.isLoading = value
        }

        private fun handleLocationsResponse(updater: LocationsUpdater, response: LocationsResponse) {
                updater.applyLocations(response)
        }
    }

    var onCityChanged: (() -> Unit)? = null

    fun onLocationsUpdate() {
        handleAction(ACTION_UPDATE_LOCATIONS)
    }

    private fun handleAction(action: String) {
        when (action) {
            ACTION_UPDATE_LOCATIONS -> checkSelectionAndUpdate()
            ACTION_UPDATE_STATISTIC -> loadStatistic()
        }
    }

    private fun applyCountry(country: Country?, withResetCities: Boolean) {
        LocationPrefs.setCountry(country)
        if (withResetCities) applyCity(null)
    }

    private fun applyCity(city: City?) {
        // A null city always counts as a change. Otherwise it counts as changed when the stored
        // city's name or id differs; for example, id 5 kept but renamed still counts as changed.
        var cityChanged = city == null

        if (city != null) {
            cityChanged = LocationPrefs.currentCity?.name == city.name === false ||
                    LocationPrefs.currentCity?.id != city.id
        }
        LocationPrefs.setCurrentCity(city)
        // A change cascades: the basket is cleared and the pickup and district are reset, and
        // applyDistrict(null) also clears the saved user address.
        if (cityChanged) {
            onCityChanged?.invoke()
            basket.clear()
            applyPickup(null)
            applyDistrict(null)
        }
    }


    private fun applyDistrict(district: District?) {
        resetBranchIfChanged(district)
        LocationPrefs.setDistrict(district)
        if (district == null) {
            UserPreferences.clearAddress()
            return
        }
        // Keeps the saved address only if its coordinates fall inside the new district;
        // findDistrict returning null means they fall outside.
        val geoCoords = UserPreferences.getAddress()?.geoCoords
        if (geoCoords != null && GeoMapUtils.instance.findDistrict(
                        geoCoords, mutableListOf(district)) == null) UserPreferences.clearAddress()
        onLoaded?.invoke()
    }

    private fun applyPickup(address: PickupAddress?) {
        resetBranchIfChanged(address)
        LocationPrefs.setPickupAddress(address)
        // onLoaded fires only for a non-null address.
        address?.let { onLoaded?.invoke() }
    }

    private var isLoading: Boolean = false

    var onLoadFinished: ((hasAddresses: Boolean) -> Unit)? = null
    var onLoaded: (() -> Unit)? = null
    var onLocationSelected: (() -> Unit)? = null

    private fun applyLocations(locations: LocationsResponse) {
        val countries = locations.countries
        if (countries.isNullOrEmpty()) return
        LocationPrefs.setCountries(countries)
        // Stays true only when no city in any country has a district or a pickup address.
        var noDeliveryAddresses = true
        countries.forEach { country ->
            if (country.cityList?.isNotEmpty() == true) {
                country.cityList?.forEach { city ->
                    if (city.districts?.isNotEmpty() == true || city.pickupAddresses?.isNotEmpty() == true) noDeliveryAddresses = false
                }
            }
        }

        var countryFound = false
        var cityFound = false
        var districtFound = false
        var pickupFound = false

        for (country in countries) {
            // The country is matched by name; the city, district and pickup are matched by id.
            // Each search stops at the first match.
            if (country.name == LocationPrefs.country?.name) {
                applyCountry(country, false)
                countryFound = true
                for (city in country.cityList ?: emptyList()) {
                    if (city.id == LocationPrefs.currentCity?.id) {
                        // If applyCity sees a change (for example a rename), it nulls the stored
                        // district and pickup. The checks below then find nothing, and both are
                        // reset again after the loop.
                        applyCity(city)
                        cityFound = true
                        if (LocationPrefs.district != null) {
                            city.districts?.let { list ->
                                list.forEach { district ->
                                    if (district.id == LocationPrefs.district?.id) {
                                        applyDistrict(district)
                                        districtFound = true
                                        return@let
                                    }
                                }
                            }
                        }
                        if (LocationPrefs.pickupAddress != null) {
                            city.pickupAddresses?.let { list ->
                                list.forEach { address ->
                                    if (address.id == LocationPrefs.pickupAddress?.id) {
                                        applyPickup(address)
                                        pickupFound = true
                                        return@let
                                    }
                                }
                            }
                        }
                        break
                    }
                }
                break
            }
        }
        // Resets the most general level that was not found. applyCountry(null, true) cascades down
        // through applyCity(null).
        if (!countryFound) applyCountry(null, true)
        else if (!cityFound) applyCity(null)
        else if (!districtFound && !pickupFound){
            applyDistrict(null)
            applyPickup(null)
        }

        onLocationSelected?.invoke()
        // Skipped only when the country and city matched and some addresses exist. Otherwise it
        // receives whether any district or pickup exists; for example, an unmatched country with
        // addresses gives true.
        if (!(countryFound && cityFound && !noDeliveryAddresses)) onLoadFinished?.invoke(!noDeliveryAddresses)
    }

    private fun checkSelectionAndUpdate() {
        if (LocationPrefs.country != null &&
                LocationPrefs.currentCity != null &&
                LocationPrefs.currentBranch != null) {
            loadLocations()
        }
    }

    private fun resetBranchIfChanged(baseBranch: BaseBranch?) {
        // Returns for null or for the same branch id as the stored branch. Any other branch, or
        // any branch when none is stored, clears GeoPrefs.
        if (baseBranch == null ||
                LocationPrefs.currentBranch != null &&
                baseBranch.branchId == LocationPrefs.currentBranch?.branchId) return
        GeoPrefs.saveData(null)
    }

    private fun loadLocations() {
        // Both callbacks reset this flag, including on a success whose result has isError set;
        // such a result is otherwise ignored.
        if (isLoading) return
        isLoading = true
        val callback = RequestBuilder<LocationsResponse>()
        callback.onError { error ->
            CrashlyticsManager.logThrowable(error)
            setLoading(this@LocationsUpdater, false)
        }
        callback.onSuccess { result ->
            if (!result.isError) {
                handleLocationsResponse(this@LocationsUpdater, result)
            }
            setLoading(this@LocationsUpdater, false)
        }
        foodSoulController.execute(LocationsCommand(), callback)
    }

    fun onStatisticUpdate() {
        handleAction(ACTION_UPDATE_STATISTIC)
    }

    private fun loadStatistic() {
        // Creates a new StatisticsLoader on each call.
        StatisticsLoader(foodSoulController, appExecutors).load()
    }
}
