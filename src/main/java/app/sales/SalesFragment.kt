/*
 * Shows the informing special offers from branch data as sale cards in a one-column staggered
 * grid, or an empty-state image when there are none. loadSales can apply cached branch data first,
 * then requests fresh data; both go through applySpecialOffers and updateSales into the adapter.
 * onStart loads only while the adapter is empty, and pull-to-refresh reloads without the cache.
 * onConfirm and onCancel drive the progress view and the refresh spinner. The view fields are
 * assigned in onViewCreated, which must run before anything that touches them.
 */
package app.sales

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.android.ext.getAccentColor
import app.android.ext.isEmpty
import app.android.ext.resolveThemeColor
import app.android.ext.setGone
import app.android.ext.setVisible
import app.ui.widget.InputCallbacks
import di.AppComponent
import api.request.BranchDataCommand
import com.foodsoul.data.dto.sale.Sale
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import vector.VectorDrawableBuilder
import ru.foodsoul.c7802.R
import base.BaseFragment
import adapters.SalesAdapter
import network.RequestBuilderImpl
import cache.BranchCache

class SalesFragment : BaseFragment(), InputCallbacks {

    private lateinit var salesRecyclerView: RecyclerView
    private var progressView: View? = null
    private lateinit var emptyView: ImageView
    private var refreshLayout: SwipeRefreshLayout? = null
    private var layoutManager: FSStaggeredGridLayoutManager? = null
    /**
     * Held by the fragment rather than the view, so its items outlive onDestroyView and the
     * emptiness check in onStart sees them.
     */
    private val adapter by lazy { SalesAdapter() }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sales, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        salesRecyclerView = view.findViewById(R.id.sales_recyclerView)
        setupRecyclerView()
        initToolbar(view.findViewById<FSToolbar>(R.id.sales_toolbar))
        emptyView = view.findViewById(R.id.empty_view_sales)
        emptyView.setImageDrawable(createEmptyIcon())
        progressView = view.findViewById(R.id.progress_view)
        refreshLayout = view.findViewById(R.id.sales_view_refresh)
        refreshLayout?.setColorSchemeColors(context.getAccentColor())
        // Passing false skips the cache, so cache stays null and this fragment is attached to the
        // request.
        refreshLayout?.setOnRefreshListener { loadSales(false) }
    }

    /**
     * The full progress view appears only when the swipe spinner is not already showing, so only
     * one indicator is visible.
     */
    override fun onConfirm() {
        refreshLayout?.let {
            if (!it.isRefreshing) {
                progressView?.setVisible()
            }
        }
    }

    override fun onCancel() {
        refreshLayout?.let { if (it.isRefreshing) it.isRefreshing = false }
        progressView?.setGone()
    }

    /**
     * The empty image is tinted by path name: paths 1, 2 and 4 are filled and path 3 tinted with
     * the main theme color, and path 5 is tinted with the light one.
     */
    private fun createEmptyIcon(): Drawable {
        val mainColor = context.resolveThemeColor(R.attr.colorEmptyIconMain)
        val lightColor = context.resolveThemeColor(R.attr.colorEmptyIconLight)
        val drawable = VectorDrawableBuilder(context, R.drawable.empty_sales)
        drawable.path("path_1").fillColor(mainColor)
        drawable.path("path_2").fillColor(mainColor)
        drawable.path("path_3").tintColor(mainColor)
        drawable.path("path_4").fillColor(mainColor)
        drawable.path("path_5").tintColor(lightColor)
        return drawable
    }

    private fun setupRecyclerView() {
        // Also reached from a delayed post after a configuration change, so it returns if the view
        // or the lifecycle is already gone.
        if (view == null) return
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        // Clearing the adapter and layout manager before reassigning them makes the list drop its
        // current layout and rebuild with the new manager.
        salesRecyclerView.adapter = null
        salesRecyclerView.layoutManager = null
        salesRecyclerView.adapter = adapter
        salesRecyclerView.layoutManager = layoutManager
    }

    private fun updateSales(sales: List<Sale>?) {
        // A null or empty list switches to the empty image, but the adapter is still given that
        // list below.
        if (sales.isNullOrEmpty()) {
            showEmptyView()
        } else {
            emptyView.setGone()
            salesRecyclerView.setVisible()
        }
        // Keep the detail state of sales that are already shown
        sales?.forEach { sale ->
            adapter.items.find { it.id == sale.id }?.let { saleOld -> sale.isShowDetail = saleOld.isShowDetail }
        }
        // For example, if the sale with id 7 was expanded, the refreshed sale with id 7 stays
        // expanded, while a new id keeps its own isShowDetail.
        adapter.setItems(sales)
    }

    private fun showEmptyView() {
        salesRecyclerView.setGone()
        emptyView.setVisible()
    }

    override fun onStart() {
        super.onStart()
        // This skips reloading when returning to a fragment whose adapter still holds sales.
        if (adapter.isEmpty()) {
            loadSales()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released with the view and created again in setupRecyclerView.
        layoutManager = null
    }

    fun loadSales(loadCache: Boolean = true) {
        // With loadCache true, cached branch data is shown at once; a null cache applies nothing.
        val cache = if (loadCache) BranchCache.get() else null
        cache?.let { applySpecialOffers(it) }

        val builder = RequestBuilderImpl<BranchDataResponse>()
        // Loading callbacks only when no cached data is already shown
        builder.attachView(if (cache == null) this else null)
        // Only a missing connection switches to the empty image, and this also hides any cached
        // offers already shown; other errors leave the view as it is.
        builder.setErrorHandler { throwable: Throwable ->
            if (throwable is NoInternetException) {
                showEmptyView()
            }
        }
        builder.setResponseHandler { applySpecialOffers(it) }
        // loadCache is passed on to the executor as well as controlling the cache read above.
        requestExecutor().execute(BranchDataCommand(), builder, loadCache)
    }

    /**
     * For example, three offers with one marked isInforming give one card. A null specialOffers
     * list gives null, which shows the empty image.
     */
    private fun applySpecialOffers(branchDataResponse: BranchDataResponse) {
        val offers = branchDataResponse.specialOffers
            ?.filter { it.isInforming }
            ?.map { Sale(it) }
        updateSales(offers)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The 50 ms delay lets the list be rebuilt after the configuration change has been
        // applied.
        salesRecyclerView.postDelayed({ setupRecyclerView() }, 50)
    }

    companion object {
        fun newFragment(): SalesFragment {
            return SalesFragment()
        }
    }
}
