/*
 * Shows one order from the history and wires its repeat, feedback, cancel and pay actions. The
 * order id from the arguments is looked up in OrderRepository, joined with branch data from
 * BranchCache or from a network request, and passed to bindOrder, which gives it to the view along
 * with the click handlers. Cancelling sends a command, reports the outcome through sendResult and
 * reloads the order. Online payment opens a web screen whose result drives PayUseCase, whose
 * callback can reload the order again. detailsView exists only between onViewCreated and
 * onDestroyView, so the null-safe calls in bindOrder do nothing once the view is gone.
 */
package app.orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.request.CancelOrderCommand
import api.request.OrderByIdCommand
import app.analytics.Analytics
import app.analytics.OrderDetailsAnalytics
import app.android.ext.router
import app.android.ext.showAttentionFor
import app.android.ext.showMessageDialog
import app.android.ext.showUnavailableDialog
import base.InjectingFragment
import cache.BranchCache
import app.cart.restore.CartOrderMapper
import di.AppComponent
import app.dialogs.BranchDataRepository
import app.dialogs.PayUseCase
import app.history.OrderMapper
import app.history.OrderRepository
import app.navigation.Screens
import app.navigation.sendResult
import app.navigation.setResultListener
import app.order.OrderAvailability
import app.payment.PaymentGateway
import app.prefs.LocationPrefs
import network.RequestBuilderImpl
import com.foodsoul.data.dto.feedback.OrderFeedback
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.payment.ThreeDSecure
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.CancelOrderResponse
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import dialog.addBackButton
import dialog.addButtonRes
import dialog.addCloseButton
import order.history.ui.OrderDetailsView
import ru.foodsoul.c7802.R
import webpayment.WebPaymentFragment
import javax.inject.Inject

class OrderDetailsFragment : InjectingFragment() {

    @Inject
    lateinit var branchUseCase: BranchDataRepository

    @Inject
    lateinit var payUseCase: PayUseCase

    /**
     * Set to true when the payment callback starts or retries, and to false when it reports a
     * result or finishes.
     */
    private var loading: Boolean = false

    /**
     * The fragment's root view cast to OrderDetailsView. It is null before onViewCreated and after
     * onDestroyView.
     */
    private var detailsView: OrderDetailsView? = null

    companion object {
        private const val KEY_ORDER = "EXTRA_ORDER"

        /**
         * Stores the id under KEY_ORDER. Both loadOrderFromArguments and the payment callback's
         * onFinished read it back from there.
         */
        fun newInstance(orderId: String): OrderDetailsFragment {
            val fragment = OrderDetailsFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_ORDER, orderId)
            }
            return fragment
        }
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_history_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the root of fragment_history_details to be an OrderDetailsView. Any
        // other root type throws ClassCastException.
        this.detailsView = view as OrderDetailsView

        val toolbar: FSToolbar = view.findViewById(R.id.history_details_toolbar)
        toolbar.setNavigationClickListener { router().back() }

        loadOrderFromArguments()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.detailsView = null
        // This tag matches the one both loadBranchData calls use, so a branch request still in
        // flight is cancelled together with the view.
        branchUseCase.cancelRequest("HistoryOrderDetailsFragment")
    }

    private fun loadOrderFromArguments() {
        val id = arguments?.getString(KEY_ORDER)
        val repoOrder = OrderRepository.getOrder(id)
        // If the repository has no order for this id, the screen goes back instead of showing an
        // empty page.
        if (repoOrder == null) {
            router().back()
            return
        }

        // With a cached branch the order binds at once. Without one, binding waits for the branch
        // request to succeed, and a failed request leaves the screen unbound.
        val cachedBranch = BranchCache.get()
        if (cachedBranch != null) {
            bindOrder(
                OrderMapper.withBranch(
                    cachedBranch,
                    repoOrder
                )
            )
        } else {
            val callback = RequestBuilderImpl<BranchDataResponse>()
            callback.attachView(detailsView)
            callback.onSuccess { response ->
                bindOrder(
                    OrderMapper.withBranch(
                        response,
                        repoOrder
                    )
                )
            }
            val tag = "HistoryOrderDetailsFragment"
            branchUseCase.loadBranchData(callback, tag)
        }
    }

    /**
     * Each call replaces all four click handlers. After a reload they capture the new order rather
     * than the stale one.
     */
    private fun bindOrder(order: Order) {
        detailsView?.showOrder(order)
        detailsView?.repeatClick = {
            OrderDetailsAnalytics.trackRepeat()
            repeatOrder(order)
        }
        detailsView?.writeFeedback = {
            OrderDetailsAnalytics.trackFeedback()
            openFeedback(order)
        }

        detailsView?.cancelClick = {
            OrderDetailsAnalytics.trackCancel()
            cancelOrder(order)
        }
        detailsView?.payClick = {
            OrderDetailsAnalytics.trackPay()
            startPayment(order)
        }

    }

    /** The order as the server sends it again (after a cancellation). */
    fun bindOrderFrom(order: Order) {
        // The display is always rebuilt from the repository by the argument id. The view therefore
        // changes only if this order's id matches that argument.
        OrderRepository.updateOrder(order)
        loadOrderFromArguments()
    }

    /* Payment */
    private fun startPayment(order: Order) {
        // Does nothing if the order lacks an id or payment data.
        val orderId = order.id ?: return
        val payment = order.payment ?: return
        payByType(orderId, payment)
    }

    private fun openFeedback(order: Order) {
        val orderNum = order.number ?: return
        val orderId = order.id ?: return
        // The feedback target is saved before the main menu switches to the reviews section.
        OrderRepository.saveFeedback(OrderFeedback(orderId, orderNum, order.date))
        mainMenu()?.setCurrentItem(MenuTypeItem.REVIEWS)
    }

    private fun repeatOrder(order: Order) {
        // Branch data is fetched only after the availability check passes. Otherwise only the
        // unavailable dialog appears.
        if (OrderAvailability.instance.isAvailable()) {
            loadBranchAndRepeat(order)
        } else {
            showUnavailableDialog()
        }
    }

    private fun loadBranchAndRepeat(order: Order) {
        val cached = BranchCache.get()
        if (cached != null) {
            addOrderToCart(order, cached)
            return
        }

        val callback = RequestBuilderImpl<BranchDataResponse>()
        callback.attachView(detailsView)
        callback.onSuccess { response ->
            addOrderToCart(order, response)
        }
        val tag = "HistoryOrderDetailsFragment"
        branchUseCase.loadBranchData(callback, tag)
    }

    private fun addOrderToCart(order: Order, branch: BranchDataResponse) {
        // Maps the order's cart against the branch. An empty result shows an error dialog and
        // leaves the current cart untouched.
        val items = CartOrderMapper.toCartItems(order.cartOrder, branch)
        if (items.isEmpty()) {
            context.showMessageDialog(R.string.error_incorrect_basket) {
                addButtonRes(R.string.general_go_to_menu) { mainMenu()?.setCurrentItem(MenuTypeItem.MENU) }
                addBackButton { }
            }
            return
        }
        // Reset all special offers
        branch.specialOffers?.forEach { it.apiChecked = false }

        // Clear cart
        cart().clear()

        items.forEach { item ->
            cart().addItem(item)
        }

        context.showMessageDialog(R.string.basket_order_added_to) {
            addButtonRes(R.string.general_go_to_menu) { mainMenu()?.setCurrentItem(MenuTypeItem.MENU) }
            addButtonRes(R.string.general_checkout) { mainMenu()?.setCurrentItem(MenuTypeItem.BASKET) }
            addBackButton { }
        }
    }

    private fun cancelOrder(order: Order) {
        val orderId = order.id ?: return
        val command = CancelOrderCommand(orderId)

        // Send cancel order request
        val callback = RequestBuilderImpl<CancelOrderResponse>()

        callback.attachView(detailsView)
        // Only a NoInternetException produces a dialog here. Other errors show nothing from this
        // fragment.
        callback.onError { throwable ->
            if (throwable is NoInternetException) {
                Analytics.trackNoInternet()
                showAttentionFor(R.string.error_cancel_order) {
                    addCloseButton { }
                }
            }
        }
        // The success flag is sent under this key for both outcomes. The order is reloaded only
        // when the cancel succeeded.
        callback.onSuccess { response ->
            sendResult(
                this,
                "HistoryOrderDetailsFragment",
                response.isSuccess
            )
            if (response.isSuccess) {
                // Reload the cancelled order
                reloadOrder(orderId)
            }
        }
        requestController().execute(command, callback)
    }

    private fun reloadOrder(orderId: String) {
        val requestBuilder = RequestBuilderImpl<OrderHistoryResponse>()
        requestBuilder.onError { throwable ->
            if (throwable is NoInternetException) {
                context.showMessageDialog(getString(R.string.error_loading)) {
                    addCloseButton { }
                }
            }
        }
        // OrderByIdCallback receives this fragment and handles the loaded order. Only missing
        // internet gets an error dialog.
        requestBuilder.onSuccess(OrderByIdCallback(orderId, this))
        val command = OrderByIdCommand(orderId)
        requestController().execute(command, requestBuilder)

    }

    /* Payment */
    private fun payByType(orderId: String, payment: Payment) {
        // Only ONLINE and GOOGLE_PAY start anything. Every other payment type is ignored.
        when (payment.type) {
            PaymentType.ONLINE -> {
                openPaymentUrl(orderId, payment)
            }

            PaymentType.GOOGLE_PAY -> {
                payWithGateway(orderId, payment)
            }

            else -> Unit
        }
    }

    private fun open3DSecure(threeDSecure: ThreeDSecure) {
        // The listener is registered before navigating so that the web screen's "RESULT_PAYMENT"
        // result reaches onPaymentResult.
        listenPaymentResult()
        router().navigateTo(Screens.webPayment3DSecure(threeDSecure), false)
    }

    private fun payWithGateway(orderId: String, payment: Payment) {
        val merchantId = payment.merchantId ?: return
        val gateway = payment.gateway ?: return
        // The country parameter receives the currency code from LocationPrefs. The request code
        // ties the gateway's result back to the host activity.
        PaymentGateway.startGatewayPayment(
            context = hostActivity(),
            country = LocationPrefs.instance.currencyCode,
            merchantId = merchantId,
            gateway = gateway,
            requestCode = 77,
            orderId = orderId
        )
    }

    private fun listenPaymentResult() {
        setResultListener("RESULT_PAYMENT") { onPaymentResult(it) }
    }

    private fun onPaymentResult(result: Any) {
        // Results of any other type are ignored.
        val data = result as? WebPaymentFragment.Result ?: return
        val orderId = data.orderId
        // Success with a non-empty order id starts a payment check. Success with a null or empty
        // id completes PayUseCase with no id. A failure with an id offers a retry through
        // payExisting, and a failure with no id does nothing.
        if (data.success) {
            // Start payment flow for order from history
            if (orderId != null && orderId.isNotEmpty()) {
                startPaymentFlow(orderId)
            } else {
                payUseCase.complete(true, null)
            }
            return
        }
        if (orderId == null) return
        payUseCase.offerPayAgain {
            OrderDetailsAnalytics.trackPayExisting()
            payExisting(orderId)
        }
    }

    private fun startPaymentFlow(orderId: String) {
        payUseCase.checkPayment("HistoryListFragment", orderId, createPayCallback())
    }

    private fun createPayCallback(): PayUseCase.Callback {
        return object : PayUseCase.Callback {

            override fun onStarted() {
                loading = true
            }

            /**
             * A successful result checks the payment again with the returned id. The check
             * therefore repeats until a non-success result or onFinished.
             */
            override fun onResult(isSuccess: Boolean, orderId: String) {
                loading = false
                onProgressHidden()
                if (isSuccess) {
                    startPaymentFlow(orderId)
                }
            }

            override fun onProgressHidden() {
            }

            override fun onFinished(isSuccess: Boolean) {
                loading = false
                onProgressHidden()
                // The argument order is reloaded whether or not the payment succeeded.
                arguments?.getString(KEY_ORDER)?.let { reloadOrder(it) }
            }

            /**
             * Opening 3-D Secure registers the result listener again. Its outcome therefore
             * returns to onPaymentResult and can start another check.
             */
            override fun on3DSecure(threeDSecure: ThreeDSecure) {
                open3DSecure(threeDSecure)
            }

            override fun onRetry() {
                loading = true
            }
        }
    }

    private fun payExisting(orderId: String) {
        // Reads the order fresh from the repository, so payment data from a reload is used. A
        // missing order or payment ends the retry silently.
        val order = OrderRepository.getOrder(orderId) ?: return
        val payment = order.payment ?: return
        openPaymentUrl(orderId, payment)
    }

    private fun openPaymentUrl(orderId: String, payment: Payment) {
        // Without a return URL no web payment screen is opened and no listener is registered.
        val back = payment.urlBack ?: return
        listenPaymentResult()
        router().navigateTo(Screens.webPaymentResult(orderId, back), false)
    }

}
