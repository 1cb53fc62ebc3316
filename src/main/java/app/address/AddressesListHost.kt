/*
 * Shows the client's saved addresses and makes a picked one the delivery address. On start, and
 * whenever the fragment is shown again, loadAddresses fetches the list, fills the adapter and
 * shows the empty text when there is nothing to show. A pick runs selectAddress: it finds the
 * district, sends the address to the server, and only after success stores it and hands the
 * district to the branch loader. The loader's loaded callback passes the branch response to the
 * basket check and then leaves the screen. onDestroyView cancels the requests tagged with KEY and
 * releases the loader.
 */
package app.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.request.AddressesRequest
import api.request.SelectAddressRequest
import app.android.ext.ResourceUtils
import app.android.ext.showMessageDialog
import app.dialogs.BranchDataRepository
import app.location2.DistrictLookup
import app.menu2.UpdateView
import app.navigation.Screens
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.ui.widget.InputCallbacks
import base.InjectingFragment
import base.MenuBranchLoader
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.ws.response.AddressesResponse
import com.foodsoul.data.ws.response.SendAddressResponse
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import network.RequestBuilderImpl
import ru.foodsoul.c7802.R

/**
 * The client's saved delivery addresses. "Add" opens the address search; picking an address makes it the delivery
 * address, with the delivery district its point lies in (an address outside every district is refused), and loads
 * that district's branch data.
 */
class AddressesListHost : InjectingFragment(), InputCallbacks {

    /**
     * Used by onViewCreated to build the branch loader and by onDestroyView to cancel this
     * screen's request, so it has to be set before either runs.
     */
    lateinit var branchDataRepository: BranchDataRepository

    /**
     * The first callback selects the address for delivery; the second opens that address's details
     * screen.
     */
    private val adapter = AddressListAdapter({ address -> selectAddress(address) }) { address ->
        ResourceUtils.router().navigateTo(Screens.addressDetails(address), false)
    }
    /**
     * Created in onViewCreated; before then the null-safe calls skip it.
     */
    private var branchLoader: MenuBranchLoader? = null
    /**
     * Cleared in onDestroyView, so callbacks that arrive later only reach the null-safe calls.
     */
    private var emptyView: TextView? = null
    private var progressView: ProgressBar? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_addresses_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<FSToolbar>(R.id.addresses_toolbar)
        toolbar.setTitle(R.string.addresses_title)
        toolbar.setNavigationClickListener { ResourceUtils.router().exit() }
        emptyView = view.findViewById(R.id.addresses_empty)
        progressView = view.findViewById(R.id.addresses_progress)
        val list = view.findViewById<RecyclerView>(R.id.addresses_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<View>(R.id.addresses_add).setOnClickListener {
            ResourceUtils.router().navigateTo(Screens.locationSelect(), false)
        }
        // The activity is passed only when it implements UpdateView; otherwise the loader gets
        // null.
        branchLoader = MenuBranchLoader(activity as? UpdateView, branchDataRepository, context).apply {
            setOnLoaded { response ->
                basket.checkBasketChanges(context, response)
                ResourceUtils.router().exit()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The list is reloaded on every start, so addresses changed on other screens show up on
        // return.
        loadAddresses()
    }

    /** Back on screen after an address was added over it: the list is loaded again. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadAddresses()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops any branch-data request that selectDistrict started under the same KEY.
        branchDataRepository.cancelRequest(KEY)
        branchLoader?.release()
        emptyView = null
        progressView = null
    }

    /**
     * InputCallbacks hook: shows the progress bar, and onCancel hides it again.
     */
    override fun onConfirm() {
        progressView?.visibility = View.VISIBLE
    }

    override fun onCancel() {
        progressView?.visibility = View.GONE
    }

    private fun loadAddresses() {
        val builder = RequestBuilderImpl<AddressesResponse>()
        builder.attachView(this)
        builder.onSuccess { response ->
            val addresses = response.data.orEmpty()
            adapter.setItems(addresses)
            emptyView?.visibility = if (addresses.isEmpty()) View.VISIBLE else View.GONE
        }
        // A failed load keeps the adapter's old items but still shows the empty text and an error
        // dialog.
        builder.onError {
            emptyView?.visibility = View.VISIBLE
            context.showMessageDialog(getString(R.string.error_loading))
        }
        // This call passes false as the last argument, while selectAddress relies on the
        // executor's default.
        requestExecutor().execute(AddressesRequest(), builder, false)
    }

    /** Delivers to [address]: its district is the one its point lies in (the current one when it has no point). */
    private fun selectAddress(address: Address) {
        // An address without an id cannot be sent, so the pick is ignored.
        val id = address.id ?: return
        val point = address.geoCoords
        // Example: coordinates outside all of the current city's districts give a null district,
        // and the out-of-zone dialog appears with no request sent.
        val district = if (point != null) {
            DistrictLookup.districtAt(point, LocationPrefs.currentCity?.districts)
        } else {
            LocationPrefs.district ?: LocationPrefs.firstDistrict
        }
        if (district == null) {
            context.showMessageDialog(getString(R.string.address_out_of_delivery_zone))
            return
        }
        val builder = RequestBuilderImpl<SendAddressResponse>()
        builder.attachView(this)
        // The address is saved locally and the branch data loaded only after the server accepts
        // it; on failure nothing local changes.
        builder.onSuccess {
            UserPreferences.setAddress(address)
            branchLoader?.selectDistrict(KEY, district)
        }
        builder.onError { context.showMessageDialog(getString(R.string.error_loading)) }
        requestExecutor().execute(SelectAddressRequest(id), builder)
    }

    companion object {
        /**
         * Tags this screen's branch requests, so onDestroyView cancels only these.
         */
        private const val KEY = "addresses_list"

        fun newInstance(): AddressesListHost = AddressesListHost()
    }
}
