/*
 * Shows the order form and turns a submitted form into either a plain order request or a web-order
 * request, chosen by payment type. On each start it leaves at once if the cart is empty or
 * ordering is unavailable. Otherwise it refreshes the address and view and re-checks every promo
 * code in the cart against the server. After a successful order it clears the cart and branch
 * cache, then moves to order history or the payment screen.
 */
package order.process

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.request.GetPromoOfferCommand
import api.request.SendOrderCommand
import api.request.SendWebOrderCommand
import app.android.ext.ResourceUtils
import app.android.ext.showSingleTimeDialog
import base.InjectingFragment
import cache.BranchCache
import di.AppComponent
import app.dialogs.PayUseCase
import app.geo.attachKeyboard
import json.JsonParams
import app.location2.DistrictLookup
import app.navigation.Screens
import app.navigation.setResultListener
import app.order.OrderAvailability
import app.order.OrderManager
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import network.RequestBuilder
import network.RequestBuilderImpl
import app.tracking.OrderAnalytics
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.feature.personalinfo.view.ProcessOrderView
import dialog.addDismissButton
import javax.inject.Inject
import ru.foodsoul.c7802.R

/**
 * The price passed to newInstance is stored under this key and read back in onViewCreated. Because
 * it lives in the arguments, it survives fragment recreation.
 */
private const val EXTRA_ORDER_PRICE = "EXTRA_ORDER_PRICE"
private const val REQUEST_DISTRICT = "REQUEST_DISTRICT"

class ProcessOrderFragment : InjectingFragment() {

    @Inject
    lateinit var orderManager: OrderManager

    @Inject
    lateinit var payUseCase: PayUseCase
    private var orderView: ProcessOrderView? = null
    private var orderPrice = 0.0
    /**
     * Only removeCallbacksAndMessages in onDestroyView touches this handler, clearing anything
     * posted to it before the view goes away.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.personal_info_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachKeyboard()
        initViews()
        // If the inflated root is not a ProcessOrderView, orderView stays null and every orderView
        // call below does nothing.
        orderView = view as? ProcessOrderView
        orderPrice = arguments?.getDouble(EXTRA_ORDER_PRICE) ?: 0.0
        orderView?.setOrderPrice(orderPrice)
        orderView?.setListener(object : ProcessOrderView.OrderListener {
            override fun onOrderSubmitted(order: JsonParams, payment: Payment) {
                // Offline payment sends the order directly, while online and Google Pay go through
                // the web order and then the payment screen. Any other payment type sends nothing.
                when (payment.type) {
                    PaymentType.OFFLINE -> sendOrder(order)
                    PaymentType.ONLINE, PaymentType.GOOGLE_PAY -> sendWebOrder(order, payment)
                    else -> {}
                }
            }
        })
        orderView?.setSelectUserAddressListener {
            ResourceUtils.getRouter().navigateTo(Screens.addressesList(), false)
        }
        orderView?.setSelectPickupAddressListener {
            ResourceUtils.getRouter().navigateTo(Screens.pickUp(), false)
        }
        orderView?.setSelectLocationListener {
            // The result listener is registered before navigating, so the district list can return
            // its result. Only a true result refreshes the view, and if the order is then not
            // ready the menu jumps to the basket.
            setResultListener(REQUEST_DISTRICT) { result ->
                if (result is Boolean && result) {
                    orderView?.refresh()
                    if (!orderManager.isOrderReady(context)) {
                        menuController()?.setCurrentItem(MenuTypeItem.BASKET, true)
                    }
                }
            }
            // District search is offered when at least one district of the current city has
            // polygon coordinates. It is false when there is no city or no districts.
            val searchAvailable = LocationPrefs.instance.currentCity?.districts?.any { it.polygons?.coordinates != null }
                    ?: false
            val locations = LocationPrefs.instance.currentCity?.districts?.map { DistrictLookup.toLocationModel(it) }
                    ?.toMutableList() ?: mutableListOf()
            ResourceUtils.getRouter().navigateTo(Screens.locationList(ResourceUtils.getString(R.string.location_district), ArrayList(locations), REQUEST_DISTRICT, true, searchAvailable), false)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including a return from the address, pickup or district
        // screens. Each return therefore repeats the refresh and the promo checks.
        if (getCart().isEmpty || !OrderAvailability.instance.checkOrderAvailability(context)) {
            ResourceUtils.getRouter().exit()
            return
        }
        refreshContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        orderView = null
    }

    fun refreshContent() {
        orderView?.setAddress(UserPreferences.instance.getAddress())
        orderView?.refresh()
        validatePromoCodes()
    }

    private fun validatePromoCodes() {
        // Offers without a promo code are skipped. Each remaining code gets its own request, and
        // its handlers remove only that offer.
        for (specialOffer in getCart().getOffers(false)) {
            val promoCode = specialOffer.promoCode ?: continue
            val command = GetPromoOfferCommand(promoCode)
            val builder = RequestBuilder<GetPromoOfferResponse>()
            builder.setErrorHandler {
                // Without internet the code could not be checked: it stays
                if (it is NoInternetException) return@setErrorHandler
                context.showSingleTimeDialog(R.string.error_promo_was_changed_deleted) {
                    addDismissButton {}
                }
                getCart().removeOffer(specialOffer)
            }
            builder.setResultHandler {
                // An offer is also dropped when the server returns no data for its code or when
                // the offer is no longer visible.
                if (it.data == null || !specialOffer.isItVisible()) {
                    context.showSingleTimeDialog(R.string.error_promo_was_changed_deleted) {
                        addDismissButton {}
                    }
                    getCart().removeOffer(specialOffer)
                }
            }
            controller.execute(command, builder)
        }
    }

    private fun sendOrder(order: JsonParams) {
        OrderAnalytics.trackOrderStart()
        val command = SendOrderCommand(order)
        val builder: RequestBuilder<SendOrderResponse> = RequestBuilderImpl()
        builder.setView(orderView)
        builder.setErrorHandler {
            if (it is NoInternetException) {
                OrderAnalytics.trackNoInternet()
                // The retry calls sendOrder again with the same params, so each retry logs another
                // order start.
                payUseCase.showNoInternet {
                    OrderAnalytics.trackRetry()
                    sendOrder(order)
                }
            }
        }
        builder.setResultHandler {
            if (it.isError) {
                payUseCase.showSendError()
            } else {
                // If the response carries no sumToPay, the price from the arguments is reported
                // instead.
                OrderAnalytics.trackOrderSuccess(
                        it.sumToPay ?: orderPrice,
                        LocationPrefs.instance.currencyCode
                )
                // The cart and branch cache are cleared only after a response without an error, so
                // a failed send leaves the cart intact for a resend.
                getCart().clear(true)
                BranchCache.clear()
                payUseCase.showResult(false, it.messageSettings)
                menuController()?.setCurrentItem(MenuTypeItem.ORDER_HISTORY, true)
            }
        }
        controller.execute(command, builder)
    }

    private fun sendWebOrder(order: JsonParams, payment: Payment) {
        OrderAnalytics.trackWebOrderStart()
        val command = SendWebOrderCommand(order)
        val builder: RequestBuilder<SendWebOrderResponse> = RequestBuilderImpl()
        builder.setView(orderView)
        builder.setResultHandler {
            OrderAnalytics.trackOrderSuccess(
                    it.sumToPay ?: orderPrice,
                    LocationPrefs.instance.currencyCode
            )
            getCart().clear(true)
            BranchCache.clear()
            // Here the current screen is replaced by the payment screen for the returned order id
            // instead of jumping to order history. Payment for the order continues there.
            ResourceUtils.getRouter().replaceScreen(Screens.payOrder(it.orderId, payment))
        }
        controller.execute(command, builder)
    }

    companion object {

        /**
         * Use this factory so the price lands in the arguments. A fragment created without it
         * shows a price of 0.0.
         */
        fun newInstance(orderPrice: Double): ProcessOrderFragment {
            val args = Bundle()
            args.putDouble(EXTRA_ORDER_PRICE, orderPrice)
            val fragment = ProcessOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
