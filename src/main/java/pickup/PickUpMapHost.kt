/*
 * Sets up a GeolocationMapView, forwards the view's lifecycle events to it, and passes a chosen
 * pickup address or district to a MenuBranchLoader under KEY. Once branch data loads, the basket
 * is checked against it and the screen exits. Which layers the map shows comes from two Boolean
 * arguments that newInstance stores; they are read in onViewCreated and applied in mapOnInit,
 * which initMap triggers. The loader is released when the view's lifecycle ends, and the request
 * is cancelled in onDestroyView.
 */
package pickup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.android.ext.ResourceUtils
import app.dialogs.BranchDataRepository
import app.geomap.GeolocationMapView
import app.menu2.UpdateView
import app.prefs.LocationPrefs
import base.InjectingFragment
import base.MenuBranchLoader
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import ru.foodsoul.c7802.R

/**
 * The map of the city's pickup points and/or delivery districts; picking a marker (or a district's area) makes that
 * place the current branch and loads its branch data.
 */
class PickUpMapHost : InjectingFragment() {

    /**
     * Must be injected before onViewCreated builds the loader and before onDestroyView cancels its
     * request.
     */
    lateinit var branchUseCase: BranchDataRepository

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pick_up_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.pick_up_map_toolbar)
        toolbar.setTitle(R.string.pickup_point_title)
        toolbar.setNavigationClickListener { ResourceUtils.router().exit() }

        // A local, not a field: the map listeners and the lifecycle observer below hold it, and
        // only setOnLoaded is wired here.
        val loader = MenuBranchLoader(activity as? UpdateView, branchUseCase, context)
        loader.setOnLoaded { response ->
            basket.checkBasketChanges(context, response)
            ResourceUtils.router().exit()
        }
        // Comparing with true turns a missing bundle or key into false, so a fragment made without
        // newInstance shows neither layer.
        val showPickups = arguments?.getBoolean(KEY_SHOW_PICKUPS) == true
        val showDistricts = arguments?.getBoolean(KEY_SHOW_DISTRICTS) == true
        val map = view.findViewById<GeolocationMapView>(R.id.pick_up_map)
        // Observers go on the view's lifecycle, so each new view gets its own pair and the old
        // ones end with the old view.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event -> map.onLifecycleEvent(event) })
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) loader.release() })
        map.selectPickupAddressListener = { pickup -> loader.selectPickupAddress(KEY, pickup) }
        // The district listener's second argument is not used.
        map.selectDistrictListener = { district, _ -> loader.selectDistrict(KEY, district) }
        // The city is read when the map is ready, not when the view is made; a null city passes
        // null to both calls.
        map.mapOnInit = {
            val city = LocationPrefs.currentCity
            if (showDistricts) map.showCity(city)
            if (showPickups) map.showPickupAddresses(city?.pickupAddresses)
        }
        // Called after the listeners and mapOnInit are set, so they are already in place for
        // anything initMap triggers.
        map.initMap()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        branchUseCase.cancelRequest(KEY)
    }

    companion object {
        private const val KEY = "pick_up_map"
        private const val KEY_SHOW_PICKUPS = "show_pickups"
        private const val KEY_SHOW_DISTRICTS = "show_districts"

        /**
         * The flags go into arguments, the bundle a fragment keeps when the system re-creates it.
         */
        fun newInstance(showPickups: Boolean, showDistricts: Boolean): PickUpMapHost = PickUpMapHost().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_SHOW_PICKUPS, showPickups)
                putBoolean(KEY_SHOW_DISTRICTS, showDistricts)
            }
        }
    }
}
