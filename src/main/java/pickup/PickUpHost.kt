/*
 * Shows the saved pickup addresses from LocationPrefs in a list and hands a tapped one to a
 * MenuBranchLoader under the request key KEY. When that loader reports branch data as loaded, or
 * as updated after a choice made on the map, close checks the basket against the response and
 * leaves the screen. The loader lives from onViewCreated to onDestroyView, where the request under
 * KEY is cancelled before the loader is released.
 */
package pickup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.ResourceUtils
import app.dialogs.BranchDataRepository
import app.menu2.UpdateView
import app.navigation.Screens
import app.prefs.LocationPrefs
import app.toolbar.IconButtonController
import base.InjectingFragment
import base.MenuBranchLoader
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import pickup.ui.PickupAddressAdapter
import ru.foodsoul.c7802.R

/**
 * The pickup points of the city with today's hours and whether each is open; picking one (here or on the map the
 * toolbar button opens) makes it the current branch and loads its branch data.
 */
class PickUpHost : InjectingFragment() {

    /**
     * Read in onViewCreated and onDestroyView, so inject must have filled it before the view is
     * created.
     */
    lateinit var branchUseCase: BranchDataRepository

    /**
     * Null outside the view's lifetime; the address click goes through ?. and so does nothing once
     * it is released.
     */
    private var branchLoader: MenuBranchLoader? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pick_up, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.pick_up_toolbar)
        toolbar.setTitle(R.string.pickup_title)
        toolbar.setNavigationClickListener { ResourceUtils.router().exit() }
        val mapButton = IconButtonController()
        mapButton.setIconRes(R.drawable.ic_map)
        mapButton.setClickListener { ResourceUtils.router().navigateTo(Screens.pickUpMap(showPickups = true), false) }
        toolbar.setRightButton(mapButton, R.string.general_map)

        // The activity becomes null here when it is not an UpdateView; both loader callbacks end
        // in the same close.
        branchLoader = MenuBranchLoader(activity as? UpdateView, branchUseCase, context).apply {
            setOnLoaded { response -> close(response) }
            // a pickup point chosen on the map closes this list too
            setOnUpdated { response -> close(response) }
        }

        // With no saved pickup addresses this gives an empty list, and the empty view below is
        // then shown instead of rows.
        val pickups = LocationPrefs.pickupAddresses.orEmpty()
        val adapter = PickupAddressAdapter()
        adapter.setItems(pickups)
        // Tagging the request with KEY is what lets onDestroyView cancel it.
        adapter.setOnAddressClickListener { pickup -> branchLoader?.selectPickupAddress(KEY, pickup) }
        val list = view.findViewById<RecyclerView>(R.id.pick_up_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<View>(R.id.pick_up_empty).visibility = if (pickups.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancel first so a branch answer still on its way is dropped, then release the loader and
        // forget it.
        branchUseCase.cancelRequest(KEY)
        branchLoader?.release()
        branchLoader = null
    }

    /**
     * Checks the basket against the new branch's data first, then exits this screen.
     */
    private fun close(response: BranchDataResponse) {
        basket.checkBasketChanges(context, response)
        ResourceUtils.router().exit()
    }

    companion object {
        /**
         * The key under which this screen's branch requests are made and cancelled.
         */
        private const val KEY = "pick_up"

        fun newInstance(): PickUpHost = PickUpHost()
    }
}
