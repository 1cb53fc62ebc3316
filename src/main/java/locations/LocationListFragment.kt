package locations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import di.AppComponent
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.ws.response.BranchDataResponse
import app.menu2.UpdateView
import javax.inject.Inject
import app.dialogs.BranchDataRepository
import app.toolbar.IconButtonController
import app.android.ext.ResourceUtils
import app.android.ext.setInvisible
import app.android.ext.setVisible
import app.prefs.LocationPrefs
import ru.foodsoul.c7802.R
import t1.LocationListBinding
import base.InjectingFragment
import base.MenuBranchLoader
import app.navigation.sendResult
import app.location2.DistrictLookup

class LocationListFragment : InjectingFragment() {

    private var binding: LocationListBinding? = null
    /**
     * Created only when the list has items, so it stays null on an empty screen and every use of
     * it goes through a safe call.
     */
    private var branchLoader: MenuBranchLoader? = null
    private var updateView: UpdateView? = null
    // Items are held here rather than in the arguments bundle
    private val locations = ArrayList<LocationModel>()
    @Inject
    lateinit var branchUseCase: BranchDataRepository

    /**
     * Decides what a tap on an item does. With no id or no request key, the screen just closes.
     * When district updating is on and the id matches a district of the current city, the choice
     * goes to the branch loader instead of back to the caller. Otherwise the id is sent as the
     * result under the request key and the screen closes.
     */
    private fun handleModelSelected(modelId: String?) {
        val requestKey = arguments?.getString("location_key")
        if (modelId == null || requestKey == null) {
            ResourceUtils.router().hide()
            return
        }

        // A missing arguments bundle or flag reads as false, so the district path is off unless
        // the caller asked for it.
        val updateDistrict = arguments?.getBoolean("update_district") == true
        if (updateDistrict) {
            val currentCity = LocationPrefs.currentCity
            val district = DistrictLookup.findDistrict(modelId, currentCity?.districts)
            if (null != district) {
                // Returns without closing the screen; the screen is closed by the loaded callback
                // set in onViewCreated, which sends true rather than the id.
                branchLoader?.selectDistrict("location_list", district)
                return
            }
        }

        // The caller receives the tapped item's id as a string under its own request key.
        sendResult(this, requestKey, modelId)
        ResourceUtils.router().hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A screen re-created by the fragment manager gets back the items it saved
        (savedInstanceState?.getSerializable("location_items") as? ArrayList<LocationModel>)?.let { locations.addAll(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The items live only in a field filled by newInstance, so a fragment rebuilt by the
        // system would otherwise come back with an empty list.
        outState.putSerializable("location_items", locations)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LocationListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The tag matches the one handed to selectDistrict when a district is chosen.
        branchUseCase.cancelRequest("location_list")
        branchLoader?.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws a ClassCastException if the host activity does not implement UpdateView.
        updateView = activity as UpdateView
        val title = arguments?.getString("location_title").orEmpty()
        binding!!.locationListToolbar.setTitle(title)
        binding!!.locationListToolbar.setNavigationClickListener {
            ResourceUtils.router().hide()
        }

        // With no items, only the title and back button are set up: no loader, list or search
        // button.
        if (locations.isEmpty()) {
            return
        }

        branchLoader = MenuBranchLoader(updateView, branchUseCase, context)
        // Runs after a district's branch data has loaded: the basket is checked against the
        // response, the caller gets true under the request key, and the screen closes.
        branchLoader!!.setOnLoaded { response: BranchDataResponse ->
            basket.checkBasketChanges(context, response)
            arguments?.getString("location_key")?.let { sendResult(this, it, true) }
            ResourceUtils.router().hide()
        }

        binding!!.locationListView.setMapVisible(arguments?.getBoolean("show_map") == true)
        binding!!.locationListView.setItems(locations)
        binding!!.locationListView.setOnModelSelected { modelId ->
            handleModelSelected(modelId)
        }

        // Rendering happens only after the items, map flag and selection listener are all set.
        binding!!.locationListView.render()
        // The toolbar is hidden while the search field is shown
        binding!!.locationListView.setOnSearchVisibilityChanged { invisible ->
            if (invisible) {
                binding!!.locationListToolbar.setInvisible()
            } else {
                binding!!.locationListToolbar.setVisible()
            }
        }

        // The button only shows the search field; hiding the toolbar then follows through the
        // visibility callback above.
        val button = IconButtonController()
        button.setIconRes(R.drawable.ic_action_search)
        button.setClickListener {
            binding!!.locationListView.setSearchVisible(true)
        }

        binding!!.locationListToolbar.setRightButton(button, R.string.general_search)
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object Factory {
        /**
         * Title, request key and both flags go into the arguments, while the items go straight
         * into the field. A null list leaves the screen empty, which skips the list setup in
         * onViewCreated.
         */
        fun newInstance(title: String, items: ArrayList<LocationModel>?, requestKey: String, updateDistrict: Boolean, showMap: Boolean): LocationListFragment {
            val args = Bundle()
            args.putString("location_title", title)
            args.putString("location_key", requestKey)
            args.putBoolean("update_district", updateDistrict)
            args.putBoolean("show_map", showMap)
            val fragment = LocationListFragment()
            if (items != null) {
                fragment.locations.addAll(items)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
