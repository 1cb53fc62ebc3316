/*
 * Inflates view_locations into itself, and the screen sets the callbacks and passes in the
 * responses. bindLocations stores the countries that the search and applyCity work on, while
 * showResults hands the countries of a response to the adapter, filtered by the current search
 * text. Typing refilters the stored countries, and the search action with no matching city reports
 * a not-found message. applyCity compares the city with LocationPrefs, writes the choice, and
 * keeps the resulting state until resetState or the next applyCity.
 */
package com.foodsoul.presentation.feature.locations.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.android.ext.ResourceUtils
import app.android.ext.addTextChangeCallback
import app.android.ext.bindChildView
import app.location.CityListAdapter
import app.prefs.LocationPrefs
import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.LocationViewState
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import ru.foodsoul.c7802.R
import java.util.Locale

/**
 * The country and city picker of the location screen: a city search field, countries with their cities, an empty
 * state with a retry button and a progress. Applying a city stores the choice in LocationPrefs and tells what changed.
 */
class LocationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), InputCallbacks {

    private val searchView: EditText by bindChildView(R.id.locations_search)
    private val refreshView: SwipeRefreshLayout by bindChildView(R.id.locations_refresh)
    private val listView: RecyclerView by bindChildView(R.id.locations_list)
    private val emptyView: ShadowNotifyButton by bindChildView(R.id.locations_empty)
    private val progressView: ProgressBar by bindChildView(R.id.locations_progress)

    /**
     * The adapter's lambda reads onCitySelected when a city is tapped, so a listener set after
     * construction is still used.
     */
    private val adapter = CityListAdapter(context) { city -> onCitySelected?.invoke(city) }
    private var onCitySelected: ((City) -> Unit)? = null
    private var onSearchText: ((String) -> Unit)? = null
    private var onRefresh: (() -> Unit)? = null
    /**
     * Null until bindLocations; before that, typing submits null and hasMatches is false.
     */
    private var countries: List<Country>? = null
    private var state = LocationViewState.CHANGED_NOTHING
    private var citySelected = false

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_locations, this)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        refreshView.setOnRefreshListener { onRefresh?.invoke() }
        emptyView.setMessage(ResourceUtils.getString(R.string.locations_empty), ResourceUtils.getString(R.string.general_refresh))
        emptyView.setOnClickListener { onRefresh?.invoke() }
        // Typing refilters the stored countries, not those from the last showResults call.
        searchView.addTextChangeCallback { adapter.submitCountries(countries, filter()) }
        searchView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && filter().isNotEmpty() && !hasMatches()) {
                onSearchText?.invoke(ResourceUtils.getString(R.string.locations_city_not_found).format(filter()))
            }
            // Returning false leaves the editor action to its default handling.
            false
        }
    }

    fun setOnCitySelected(listener: (City) -> Unit) {
        onCitySelected = listener
    }

    fun setOnSearchText(listener: (String) -> Unit) {
        onSearchText = listener
    }

    fun setOnRefresh(listener: () -> Unit) {
        onRefresh = listener
    }

    /**
     * True once the adapter has any row, filtered or not.
     */
    fun isDataShown(): Boolean = adapter.itemCount > 0

    /**
     * The empty state and the list with its swipe refresh replace each other; hideEmptyState swaps
     * them back.
     */
    fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
        refreshView.visibility = View.GONE
    }

    fun hideEmptyState() {
        emptyView.visibility = View.GONE
        refreshView.visibility = View.VISIBLE
    }

    fun bindLocations(response: LocationsResponse) {
        countries = response.countries
    }

    fun showResults(response: LocationsResponse) {
        adapter.submitCountries(response.countries, filter())
    }

    /** Stores [city] and its country as the current location and records what changed against the stored one. */
    fun applyCity(city: City) {
        // The country is found by city id among the stored countries; it is null if none were
        // bound or none contains the city.
        val country = countries?.firstOrNull { it.cityList?.any { item -> item.id == city.id } == true }
        val previousCity = LocationPrefs.currentCity
        // The checks run in order: no stored city is a first start; a different country name comes
        // next; then a different city id. Applying the same city again gives CHANGED_NOTHING.
        // Countries are compared by name, so two nulls count as equal.
        state = when {
            previousCity == null -> LocationViewState.FIRST_START
            LocationPrefs.country?.name != country?.name -> LocationViewState.CHANGED_COUNTY
            previousCity.id != city.id -> LocationViewState.CHANGED_CITY
            else -> LocationViewState.CHANGED_NOTHING
        }
        citySelected = state != LocationViewState.CHANGED_NOTHING
        // The country list, country and city are written on every apply, even when nothing
        // changed.
        LocationPrefs.setCountries(countries)
        LocationPrefs.setCountry(country)
        LocationPrefs.setCurrentCity(city)
        // District and pickup address are cleared only when the location changed, because they
        // belong to the previous city.
        if (citySelected) {
            LocationPrefs.setDistrict(null)
            LocationPrefs.setPickupAddress(null)
        }
    }

    fun getLocationsViewState(): LocationViewState = state

    fun resetState() {
        state = LocationViewState.CHANGED_NOTHING
    }

    /** A city other than the stored one was applied on this screen. */
    fun isCitySelected(): Boolean = citySelected

    /** A city was chosen before, so the screen can be left without choosing. */
    fun hasBackNavigation(): Boolean = LocationPrefs.currentCity != null

    override fun onConfirm() {
        // No second spinner is shown while the swipe refresh already shows its own.
        if (!refreshView.isRefreshing) progressView.visibility = View.VISIBLE
    }

    override fun onCancel() {
        progressView.visibility = View.GONE
        // Also stops the swipe spinner when the request ends.
        refreshView.isRefreshing = false
    }

    private fun filter(): String = searchView.text.toString().trim()

    /**
     * Case-insensitive substring match using Locale.US lowercasing, so "mos" matches "Moscow"; the
     * filter is read again for each city.
     */
    private fun hasMatches(): Boolean = countries.orEmpty().any { country ->
        country.cityList.orEmpty().any { it.name.lowercase(Locale.US).contains(filter().lowercase(Locale.US)) }
    }
}
