/*
 * Lists locations, lets the user pick a city, saves that choice on the server, then opens the menu
 * screen. Locations load in onStart and go to showLocations. A city pick runs
 * handleLocationsState, which may show a one-time notice first, then handleViewState. When the
 * country or city changed, saveLocation sends UnregisterPushRequest and on success calls
 * loadProtocols, which stores the protocols and calls redirectToMenu. The sessionExpired flag and
 * the disabled toolbar keep a save from starting again while one is still pending or after a lost
 * session.
 */
package locations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.android.ext.CollectionUtils
import app.android.ext.ResourceUtils
import app.android.ext.showAttentionTextFor
import app.menu2.UpdateView
import app.prefs.GeoPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import api.request.GeocodingProtocolRequest
import api.request.LocationsCommand
import api.request.UnregisterPushRequest
import auth.LocationsUpdater
import di.AppComponent
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.LocationViewState
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.data.ws.response.LocationsResponse
import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.locations.view.LocationsView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import dialog.addButton
import dialog.addCancelButton
import ru.foodsoul.c7802.R
import base.BaseFragment
import network.RequestBuilder
import network.RequestBuilderImpl
import javax.inject.Inject

class LocationsFragment : BaseFragment() {
    private var initialized = false
    private var locationsResponse: LocationsResponse? = null
    private var updateView: UpdateView? = null
    private var toolbar: FSToolbar? = null
    private var locationsView: LocationsView? = null
    private var sessionExpired = false

    @Inject
    lateinit var locationsUpdater: LocationsUpdater

    companion object Factory {
        fun newInstance(menuTypeItem: MenuTypeItem): LocationsFragment {
            return LocationsFragment().apply {
                this.arguments = Bundle().apply {
                    // This key is read back in redirectToMenu, which picks the screen to open
                    // after a city is chosen.
                    putSerializable("EXTRA_REDIRECT_MENU_ITEM", menuTypeItem)
                }
            }
        }
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_locations, container, false)
        toolbar = view?.findViewById(R.id.locationsToolbar)
        locationsView = view?.findViewById(R.id.locationsView)

        return view
    }

    override fun onResume() {
        super.onResume()

        updateToolbar()
        mainActivity?.refreshMenu()
    }

    override fun onStart() {
        super.onStart()

        // The load runs when nothing has been received yet, or when the view reports its data is
        // not shown. If locationsView is null, the load runs only when locationsResponse is also
        // null.
        if (locationsResponse == null || locationsView?.isDataShown() == false) {
            loadLocations(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast needs the host activity to implement UpdateView; if it does not, a
        // ClassCastException is thrown here.
        updateView = activity as UpdateView

        toolbar?.setNavigationClickListener { ResourceUtils.getNavigator().openMenu() }
        updateToolbar()

        locationsView?.setOnCitySelected { city ->
            locationsView?.applyCity(city)
            handleLocationsState()
        }

        locationsView?.setOnSearchText {
            // The search text is shown in an attention dialog that has only a cancel button.
            showAttentionTextFor(this, it, false) {
                addCancelButton {}
            }
        }

        locationsView?.setOnRefresh {
            // Pull-to-refresh passes false for loadCache, while the start-time load passes true.
            loadLocations(false)
        }
    }

    private fun showLocations(locationResult: LocationsResponse) {
        // The empty state only changes what is visible. Empty data is still stored, bound and
        // passed to showResults.
        if (CollectionUtils.isEmpty(locationResult.data)) {
            locationsView?.showEmptyState()
        } else {
            locationsView?.hideEmptyState()
        }

        locationsResponse = locationResult
        locationsView?.bindLocations(locationResult)
        updateToolbar()
        locationsView?.showResults(locationResult)
    }

    private fun redirectToMenu() {
        // If the arguments are missing or the extra is not a MenuTypeItem, this falls back to
        // MenuTypeItem.MENU.
        val menuTypeItem =
            arguments?.getSerializable("EXTRA_REDIRECT_MENU_ITEM") as? MenuTypeItem ?: MenuTypeItem.MENU
        currentItemSetter?.setCurrentItem(menuTypeItem, true)
    }

    private fun handleViewState() {
        // Each new choice clears the flag, so a choice made after a lost session can try the save
        // again.
        sessionExpired = false
        when (locationsView?.getLocationsViewState()) {
            LocationViewState.FIRST_START -> {
                // saveLocation must run before resetState, because its default argument reads the
                // view state when the call is made. For example, with CHANGED_COUNTY the argument
                // becomes true; after a reset it would be false.
                saveLocation()
                locationsView?.resetState()
            }
            LocationViewState.CHANGED_COUNTY,
            LocationViewState.CHANGED_CITY -> {
                disableLocationsLoad()
                saveLocation()
                locationsView?.resetState()
                // The saved address is cleared right away, while the save request is still
                // pending.
                UserPreferences.instance.clearAddress()
            }
            LocationViewState.CHANGED_NOTHING -> {
                // Nothing changed, so no save request is sent and the user is sent straight to the
                // redirect target.
                redirectToMenu()
            }
            null -> Unit
        }
    }

    private fun loadLocations(loadCache: Boolean) {
        val command = LocationsCommand()

        val builder: RequestBuilder<LocationsResponse> = RequestBuilderImpl<LocationsResponse>().apply {
            setView(locationsView)
            onError { _ ->
                locationsView?.showEmptyState()
            }
            onSuccess { result ->
                showLocations(result)
            }
        }

        getRequestController().execute(command, builder, loadCache)
    }

    private fun handleLocationsState() {
        // The notice keeps appearing until its Next button clears this preference. After that, a
        // city pick goes straight to handleViewState.
        if (SettingsPreferences.instance.isShowSavedLocationNotice) {
            showSavedLocationDialog()
        } else {
            handleViewState()
        }
    }

    private fun saveLocation(countryChanged: Boolean = locationsView?.getLocationsViewState() == LocationViewState.CHANGED_COUNTY) {
        if (sessionExpired) {
            return
        }

        // The toolbar stays disabled while the request is in flight. It is enabled again on
        // success and on every error path.
        toolbar?.isEnabled = false
        val request = UnregisterPushRequest(countryChanged)
        val builder: RequestBuilder<SendStaticResponse> = RequestBuilderImpl<SendStaticResponse>().apply {
            setView(locationsView)
            onError { throwable ->
                if (throwable is NoInternetException) {
                    locationsView?.showEmptyState()
                }
                if (throwable is SessionNotFountException) {
                    // Retried once; the flag blocks any further attempt until the next choice
                    saveLocation(countryChanged)
                    sessionExpired = true
                }

                toolbar?.isEnabled = true
            }
            onSuccess {
                // The cart is cleared only when the view reports a selected city.
                if (locationsView?.isCitySelected() == true) {
                    getCartManager().clear()
                }
                loadProtocols()
                toolbar?.isEnabled = true
            }
        }
        getRequestController().execute(request, builder)
    }

    private fun disableLocationsLoad() {
        // setLoading(false) runs at most once per fragment instance, on the first country or city
        // change.
        if (!initialized) {
            mainActivity?.setLoading(false)
            initialized = true
        }
    }

    private fun loadProtocols() {
        val request = GeocodingProtocolRequest()

        val builder = RequestBuilder<GeocodingProtocolResponse>().apply {
            // A failed protocol request is only logged. The user gets no redirect and stays on
            // this screen.
            onError { throwable -> CrashlyticsManager.logThrowable(throwable) }
            onSuccess {
                GeoPrefs.instance.saveData(it.protocols)

                // The activity reference is read once into a local, so the null check and the
                // openMenu call use the same value.
                val activity = mainActivity
                if (activity != null) {
                    activity.openMenu()
                }

                redirectToMenu()
            }
        }

        getRequestController().execute(request, builder)
    }

    private fun showSavedLocationDialog() {
        showAttentionTextFor(this, ResourceUtils.getString(R.string.locations_saved_location), false) {
            addButton(ResourceUtils.getString(R.string.general_next)) {
                SettingsPreferences.instance.setShowSavedLocationNotice(false)
                handleViewState()
            }
        }
    }

    private fun updateToolbar() {
        // Whether back navigation exists depends on the view's state. That is why this method also
        // runs in onResume and after each showLocations.
        if (locationsView?.hasBackNavigation() == true) {
            toolbar?.let { setupToolbar(it) }
        } else {
            toolbar?.setNavigationView(null)
        }
    }
}
