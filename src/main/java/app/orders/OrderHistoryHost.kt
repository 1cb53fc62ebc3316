/*
 * Shows the client's order list and wires its row actions: each start reloads the first page
 * through OrderHistoryCommand, stores it in OrderRepository and hands it to the adapter. Payment
 * goes through PayUseCase: an online payment opens a web page, whose result comes back through a
 * result listener and is then checked on the server; a Google Pay payment is handed to
 * PaymentGateway. View references are set in onViewCreated and cleared in onDestroyView, and
 * loadOrders does nothing once the view is gone. Courier tracking keeps at most one tracker and
 * stops it after the first position.
 */
package app.orders

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.request.OrderHistoryCommand
import app.android.ext.ResourceUtils
import app.android.ext.router
import app.android.ext.setVisibilityState
import app.android.ext.showMessageDialog
import app.dialogs.PayUseCase
import app.history.OrderRepository
import app.navigation.Screens
import app.navigation.setResultListener
import app.payment.PaymentGateway
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.toolbar.BurgerToolbarItem
import app.ui.widget.InputCallbacks
import app.widget.AppWidgetUpdater
import base.InjectingFragment
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.payment.ThreeDSecure
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import di.AppComponent
import history.OrderHistoryAdapter
import network.RequestBuilderImpl
import order.tracking.LocationListener
import order.tracking.OrderTracker
import order.tracking.PollingOrderTracker
import ru.foodsoul.c7802.R
import webpayment.WebPaymentFragment
import javax.inject.Inject

/**
 * The order history section: the client's orders, newest first, with their statuses; a row opens the
 * order's details, an unpaid web order can be paid, the courier of an order on its way followed. Opened
 * with an order to pay (after a web order is sent), it starts that payment first.
 */
class OrderHistoryHost : InjectingFragment() {

    /**
     * Filled by injectDependencies through the app component; used for every payment step below.
     */
    @Inject
    lateinit var payUseCase: PayUseCase

    /**
     * Created with the fragment, not the view, so it keeps its items when the view is rebuilt.
     */
    private val adapter = OrderHistoryAdapter()
    /**
     * At most one tracker at a time: followCourier stops the old one, and onDestroyView stops the
     * last.
     */
    private var tracker: OrderTracker? = null
    /**
     * The three views are nulled in onDestroyView, so callbacks that arrive later find null and
     * skip their UI work.
     */
    private var refreshView: SwipeRefreshLayout? = null
    private var progressView: ProgressBar? = null
    private var emptyView: View? = null

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_order_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FSToolbar>(R.id.order_history_toolbar).apply {
            setTitle(ResourceUtils.getString(R.string.title_order_history))
            setNavigationView(BurgerToolbarItem(context))
            setNavigationClickListener { mainActivity?.openMenu() }
        }
        refreshView = view.findViewById(R.id.order_history_refresh)
        progressView = view.findViewById(R.id.order_history_progress)
        emptyView = view.findViewById(R.id.order_history_empty)
        refreshView?.setOnRefreshListener { loadOrders() }

        // A row whose order has no id does nothing on click.
        adapter.listener = { order -> order.id?.let { router().navigateTo(Screens.orderHistoryDetails(it), false) } }
        adapter.payClickListener = { orderId, payment -> pay(orderId, payment) }
        adapter.mapClickListener = { orderId -> followCourier(orderId) }
        view.findViewById<RecyclerView>(R.id.order_history_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@OrderHistoryHost.adapter
        }
        listenCancelledOrders()

        // a guest's web order is paid too: the payment page and its check need no session
        if (savedInstanceState == null) {
            val orderId = arguments?.getString(EXTRA_ORDER_ID)
            val payment = arguments?.getSerializable(EXTRA_PAYMENT) as? Payment
            // This runs before the login check below, so a guest can still pay the order it was
            // opened with.
            if (orderId != null && payment != null) pay(orderId, payment)
        }
        if (!UserPreferences.isLoggedIn) {
            // A guest gets a prompt whose button switches the main menu to the profile; the early
            // return leaves the list empty, and onStart loads nothing either.
            showEmpty(R.string.order_history_login, R.string.order_history_log_in) {
                mainMenu()?.setCurrentItem(MenuTypeItem.PROFILE)
            }
            return
        }
        // Cached orders from the last load appear at once, before the request in onStart replaces
        // them.
        adapter.setItems(OrderRepository.orders)
    }

    /** Each time the list is shown (also on coming back from another screen) the statuses are loaded again. */
    override fun onStart() {
        super.onStart()
        if (UserPreferences.isLoggedIn) loadOrders()
    }

    override fun onDestroyView() {
        tracker?.stop()
        tracker = null
        refreshView = null
        progressView = null
        emptyView = null
        super.onDestroyView()
    }

    /** The details screen tells when it cancelled an order: the list is loaded again. */
    private fun listenCancelledOrders() {
        // Registers again under the same key before reloading, so the screen keeps listening after
        // this result is handled.
        setResultListener(RESULT_ORDER_CANCELLED) {
            listenCancelledOrders()
            loadOrders()
        }
    }

    private fun loadOrders() {
        // viewLifecycleOwner throws when there is no view, so a call from a late callback stops
        // here.
        if (view == null) return
        val builder = RequestBuilderImpl<OrderHistoryResponse>()
        builder.bindLifecycle(viewLifecycleOwner)
        builder.attachView(object : InputCallbacks {
            override fun onConfirm() {
                // The spinner appears only when pull-to-refresh isn't already showing and the list
                // is empty: with three cached orders it stays hidden and the rows stay visible.
                if (refreshView?.isRefreshing != true) progressView?.setVisibilityState(adapter.items.isEmpty())
            }

            override fun onCancel() {
                // Both indicators are hidden, whichever of them was shown.
                progressView?.setVisibilityState(false)
                refreshView?.isRefreshing = false
            }
        })
        builder.onSuccess { response ->
            val orders = response.orders.orEmpty()
            // Kept in the repository so the next creation of the view shows these orders at once.
            OrderRepository.orders = orders
            adapter.setItems(orders)
            AppWidgetUpdater.sendUpdateBroadcast(requireContext())
            // An empty answer replaces the list with a prompt whose button switches to the menu
            // section.
            if (orders.isEmpty()) {
                showEmpty(R.string.order_history_empty, R.string.general_go_to_menu) {
                    mainMenu()?.setCurrentItem(MenuTypeItem.MENU)
                }
            } else {
                emptyView?.setVisibilityState(false)
            }
        }
        builder.onError { error ->
            if (error is NoInternetException) {
                context.showMessageDialog(ResourceUtils.getString(R.string.error_loading))
            }
        }
        // Only the first page is asked for: a null cursor and at most PAGE_SIZE (50) orders;
        // nothing here loads further pages.
        requestController().execute(OrderHistoryCommand(null, PAGE_SIZE), builder, false)
    }

    private fun showEmpty(textRes: Int, buttonRes: Int, action: () -> Unit) {
        // Returns without effect when the view is already destroyed.
        val empty = emptyView ?: return
        empty.setVisibilityState(true)
        empty.findViewById<TextView>(R.id.order_history_empty_text).text = ResourceUtils.getString(textRes)
        empty.findViewById<Button>(R.id.order_history_empty_button).apply {
            text = ResourceUtils.getString(buttonRes)
            setOnClickListener { action() }
        }
    }

    /* Payment of an unpaid web order */

    private fun pay(orderId: String, payment: Payment) {
        when (payment.type) {
            PaymentType.ONLINE -> openPaymentPage(orderId, payment)
            // A payment without a merchant id or gateway returns without doing anything; a gateway
            // that fails to start is reported to the use case as an unpaid result with no order.
            PaymentType.GOOGLE_PAY -> {
                val merchantId = payment.merchantId ?: return
                val gateway = payment.gateway ?: return
                val started = PaymentGateway.startGatewayPayment(
                    hostActivity(), LocationPrefs.instance.currencyCode, merchantId, gateway, REQUEST_GOOGLE_PAY, orderId
                )
                if (!started) payUseCase.complete(false, null)
            }
            // A cash payment needs no step here.
            PaymentType.OFFLINE -> Unit
        }
    }

    private fun openPaymentPage(orderId: String, payment: Payment) {
        // Without a return URL the page isn't opened.
        val urlBack = payment.urlBack ?: return
        // Registered before navigating, so the payment screen's answer comes back here; a
        // non-matching result type is ignored.
        setResultListener(RESULT_PAYMENT) { result ->
            val data = result as? WebPaymentFragment.Result ?: return@setResultListener
            if (data.success) {
                checkPayment(orderId)
            } else {
                // On failure the use case can offer another try, which opens the same page with
                // the same payment, and the list is reloaded to show the order's current state.
                payUseCase.offerPayAgain { openPaymentPage(orderId, payment) }
                loadOrders()
            }
        }
        router().navigateTo(Screens.webPaymentResult(orderId, urlBack), false)
    }

    /** The payment page said "paid": the server confirms it, then the list shows the order's new state. */
    private fun checkPayment(orderId: String) {
        payUseCase.checkPayment(TAG, orderId, object : PayUseCase.Callback {
            override fun onStarted() {
                progressView?.setVisibilityState(true)
            }

            // A successful result starts another check with the order id the use case reports.
            override fun onResult(isSuccess: Boolean, orderId: String) {
                progressView?.setVisibilityState(false)
                if (isSuccess) checkPayment(orderId)
            }

            override fun onProgressHidden() {
                progressView?.setVisibilityState(false)
            }

            // However the check ends, the list is loaded again so the order's new status shows.
            override fun onFinished(isSuccess: Boolean) {
                progressView?.setVisibilityState(false)
                loadOrders()
            }

            override fun on3DSecure(threeDSecure: ThreeDSecure) {
                router().navigateTo(Screens.webPayment3DSecure(threeDSecure), false)
            }

            override fun onRetry() {
                progressView?.setVisibilityState(true)
            }
        })
    }

    /* Courier of an order on its way: its position opens in a map app */

    private fun followCourier(orderId: String) {
        // Stops any earlier tracking so only one order is polled at a time.
        tracker?.stop()
        val tracker = PollingOrderTracker()
        this.tracker = tracker
        tracker.setLocationListener(object : LocationListener {
            override fun onLocationChanged(location: Pair<Double, Double>) {
                // The first position ends tracking: polling stops and the listener is dropped, so
                // the map opens only once.
                tracker.stop()
                tracker.setLocationListener(null)
                val (latitude, longitude) = location
                // The position is both the centre and the query, e.g. 55.75, 37.62 gives
                // geo:55.75,37.62?q=55.75,37.62.
                val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude")
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    // With no app able to open a geo URI, the coordinates are shown as text
                    // instead.
                    context.showMessageDialog("$latitude, $longitude")
                }
            }
        })
        tracker.trackOrder(orderId)
    }

    companion object {
        private const val TAG = "HistoryListFragment"
        private const val EXTRA_ORDER_ID = "EXTRA_ORDER_ID"
        private const val EXTRA_PAYMENT = "EXTRA_PAYMENT"
        private const val RESULT_PAYMENT = "RESULT_PAYMENT"

        /** Result key under which the order details screen reports a cancelled order. */
        private const val RESULT_ORDER_CANCELLED = "HistoryOrderDetailsFragment"
        /**
         * Request code passed to PaymentGateway with the Google Pay request.
         */
        private const val REQUEST_GOOGLE_PAY = 77
        /**
         * Largest number of orders one load asks for.
         */
        private const val PAGE_SIZE = 50

        fun newInstance(): OrderHistoryHost = OrderHistoryHost()

        /** The history that starts paying web order [orderId] with [payment]. */
        fun newPaymentInstance(orderId: String, payment: Payment): OrderHistoryHost = OrderHistoryHost().apply {
            // The arguments survive recreation, but onViewCreated starts the payment only when
            // there is no saved state.
            arguments = Bundle().apply {
                putString(EXTRA_ORDER_ID, orderId)
                putSerializable(EXTRA_PAYMENT, payment)
            }
        }
    }
}
