/*
 * Shows the shopping basket as a list of cart items with a promo-code footer, an empty-state
 * notice, a toolbar icon for clearing the basket and a button leading to checkout. User actions
 * reach the fragment through the cart item and footer listeners and become basket changes or
 * promo-code requests. While the fragment is started, each basket change comes back through an
 * update listener that refreshes view visibility and re-applies special offers. Checkout passes a
 * chain of checks first: pickup validation, the minimum sum, a free-delivery notice and a warning
 * about a typed but unapplied promo code. A promo code is sent to the server, applied to the
 * cached branch, checked for offer errors and only then added to the basket.
 */
package basket

import app.toolbar.IconButtonController
import app.basket.adapter.BasketAdapter
import analytics.AnalyticsEvents
import events.CheckoutEvents
import analytics.ItemEvents
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.animation.ItemAnimator
import base.BaseFragment
import cache.BranchCache
import app.basket.CartManager
import app.cart.ui.CartItemViewHolder
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.PromocodeNotFindException
import com.foodsoul.domain.exception.UserBonusesException
import app.main.dialog.ErrorHandler
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.basket.view.BasketFooterView.BasketFooterListener
import api.request.ClientCommand
import api.request.GetPromoOfferCommand
import databinding.FragmentBasketBinding
import di.AppComponent
import dialog.addButtonRes
import dialog.addCancelButton
import dialog.addDismissButton
import dialog.addPositiveButton
import app.android.ext.asString
import app.android.ext.formatPrice
import app.android.ext.hideKeyboard
import app.android.ext.roundPrice
import app.android.ext.router
import app.android.ext.setVisibleOrGone
import app.android.ext.showAttentionText
import app.android.ext.showContextDialog
import app.android.ext.showMessageDialog
import javax.inject.Inject
import app.geo.attachKeyboard
import app.navigation.Screens
import network.RequestBuilder
import network.RequestBuilderImpl
import app.order.BonusCalculator
import app.order.DeliverySchedule
import app.order.OrderManager
import app.order.PickupValidator
import app.order.SpecialOfferChecker
import app.order.SpecialOfferManager
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.dialogs.BranchDataRepository
import ru.foodsoul.c7802.R
import app.ui.base.BaseActivity
import app.ui.widget.InputCallbacks

class BasketFragment : BaseFragment() {

    @Inject
    lateinit var orderManager: OrderManager

    @Inject
    lateinit var specialOfferManager: SpecialOfferManager

    @Inject
    lateinit var specialOfferChecker: SpecialOfferChecker

    /**
     * Set in onCreateView and cleared in onDestroyView, so the view binding lives only as long as
     * the fragment's view.
     */
    private var _binding: FragmentBasketBinding? = null

    /**
     * Registered in onStart and removed in onStop, so basket changes refresh the screen only while
     * the fragment is started.
     */
    private val basketListener = object : CartManager.UpdateListener {
        override fun onUpdate() = refreshBasket()
    }

    /**
     * The getter throws a NullPointerException if it is read before onCreateView or after
     * onDestroyView.
     */
    private val binding: FragmentBasketBinding
        get() = _binding!!

    internal var basketAdapter: BasketAdapter? = null
    private var clearBasketAction: IconButtonController? = null

    private var recyclerView: RecyclerView? = null
    private var goToPersonalInfoView: View? = null

    /**
     * Kept up to date by FooterListener and true while the footer's promo input is not empty;
     * onPersonalInfoClick reads it to warn before checkout.
     */
    internal var hasUnappliedPromoCode = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachKeyboard(this)

        mainActivity?.setBasketNotEmpty(!basket.isEmpty)

        setupToolbar(view)

        val recyclerView = view.findViewById<RecyclerView>(R.id.basket_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        this.recyclerView = recyclerView
        recyclerView.itemAnimator = ItemAnimator()

        this.goToPersonalInfoView = view.findViewById(
            R.id.basket_go_to_personal_info
        )
        this.goToPersonalInfoView?.setVisibleOrGone(!basket.isEmpty)
        this.goToPersonalInfoView?.setOnClickListener { onPersonalInfoClick(it) }

        val goToMenuClickListener = View.OnClickListener { onBrowseMenuClick(it) }

        this.binding.basketEmptyNotify.setTexts(
            R.string.basket_empty_title,
            R.string.basket_empty_button
        )
        this.binding.basketEmptyNotify.setOnButtonClickListener(goToMenuClickListener)

        val adapter = BasketAdapter(
            basket,
            specialOfferManager,
            CartItemsListener(),
            FooterListener()
        )
        this.basketAdapter = adapter
        adapter.scheduleUpdate(false)
        recyclerView.adapter = adapter

        // Runs last because it needs both the binding and goToPersonalInfoView, which are set
        // above.
        updateViewsVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter and dropping the references keeps the destroyed view from being
        // held. The cancel tag must match the "BasketFragment" tag passed to applyOffers in
        // subscribeToSpecialOffers.
        recyclerView?.adapter = null
        basketAdapter = null
        specialOfferManager.cancelCallbacks("BasketFragment")
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBasketBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onStart() {
        super.onStart()
        loadClientInfo()
        subscribeToSpecialOffers()
        basket.addUpdateListener(basketListener)

        // One-shot flag: it is read and then cleared before it is acted on, so an auto-advance
        // happens at most once for each time it is set. performClick goes through
        // onPersonalInfoClick, so the usual checkout checks still apply, and the view already
        // exists because onStart follows onViewCreated.
        SettingsPreferences.apply {
            val isAllowAutoNextBasketStep = allowAutoNextBasketStep
            allowAutoNextBasketStep = false
            if (isAllowAutoNextBasketStep) {
                goToPersonalInfoView?.performClick()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        basket.removeUpdateListener(basketListener)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        this.view?.hideKeyboard()
    }

    private fun onPersonalInfoClick(view: View) {
        // Short-circuit order matters: each check may show its own dialog, so at most one of them
        // is shown, and later checks run only when the earlier ones pass.
        if (PickupValidator.validate(context) && checkMinimumSum() && checkFreeDelivery()) {
            if (!hasUnappliedPromoCode) {
                openCheckout()
            } else {
                showMessageDialog(R.string.promo_not_activated) {
                    addButtonRes(R.string.general_good) { }
                    addButtonRes(R.string.general_next, addAction = OpenCheckoutAction(this@BasketFragment))
                }
            }
        }
    }

    /**
     * The sum passed to the order screen comes from the basket and the bonuses the user chose to
     * pay with. Nothing happens if orderManager reports that checkout is unavailable.
     */
    internal fun openCheckout() {
        if (orderManager.isCheckoutAvailable(context)) {
            router().navigateTo(
                Screens.processOrder(
                    BonusCalculator.getCheckoutSum(
                        basket,
                        getBonusesToPay()
                    )
                ),
                false
            )
        }
    }

    /**
     * The threshold depends on whether pickup is selected. Example: with a minimum of 500 and a
     * base of 420, the dialog shows the formatted missing amount of 80 and checkout is blocked.
     */
    private fun checkMinimumSum(): Boolean {
        if (BonusCalculator.isMinimumSumReached(basket)) return true
        val minSum = BonusCalculator.getPickupMinSum(LocationPrefs.isPickupSelected)
        val missing = minSum - BonusCalculator.getMinimumSumBase(basket, basket.bonusesToPay)
        showAttentionText(R.string.basket_min_sum.asString().format(formatPrice(missing))) {
            addButtonRes(R.string.basket_empty_button) { }
        }
        return false
    }

    private fun checkFreeDelivery(): Boolean {
        val minSum = DeliverySchedule.minSumFreeDelivery
        val belowMinimum = DeliverySchedule.isBelowMinimum()

        // The notice is only for delivery orders with a positive threshold, and only when the
        // schedule is not below its minimum.
        val showMinSumMessage = (minSum > 0 && !belowMinimum) && !LocationPrefs.isPickupSelected

        val freeDeliveryBase = BonusCalculator.getFreeDeliveryBase(basket, basket.bonusesToPay)
        // Example: with a threshold of 1000 and a base of 750, the dialog shows 250 and false is
        // returned. The dialog still lets the user continue through OpenCheckoutAction. A base at
        // or above 1000 passes straight through.
        if (showMinSumMessage && minSum > freeDeliveryBase) {
            showAttentionText(R.string.basket_free_delivery.asString().format(formatPrice(minSum - freeDeliveryBase))) {
                addButtonRes(R.string.basket_empty_button) { }
                addButtonRes(R.string.general_next, addAction = OpenCheckoutAction(this@BasketFragment))
            }
            return false
        }
        return true
    }

    /**
     * An empty code is ignored and a code already in the basket gets a dialog without a request.
     * Otherwise a request is sent, its progress is shown through callbacks and its failures are
     * sorted by exception type.
     */
    internal fun addPromoCode(promoCode: String, callbacks: InputCallbacks) {
        // In case it is empty do nothing
        if (promoCode.isEmpty()) return

        // Prevent promo code to be added twice
        if (basket.hasPromoCode(promoCode)) {
            showMessageDialog(R.string.error_special_offer_promo_code_added) {
                addDismissButton { }
            }
            return
        }

        val command = GetPromoOfferCommand(promoCode)
        val callback = RequestBuilderImpl<GetPromoOfferResponse>()
        callback.setProgressView(callbacks)
        callback.setErrorHandler { throwable ->
            if (throwable is NoInternetException) {
                showAttentionText(R.string.error_loading.asString()) {
                    addDismissButton { }
                }
            } else if (throwable is UserBonusesException) {
                // Client info is reloaded so that the adapter is rescheduled with fresh bonus
                // data. A null message is shown as an empty string.
                loadClientInfo()
                showAttentionText(throwable.message ?: "") {
                    addDismissButton { }
                }
            } else if (throwable is PromocodeNotFindException) {
                showMessageDialog(R.string.server_error_172) {
                    addDismissButton { }
                }
            } else {
                ErrorHandler().handleError(throwable)
            }
        }
        callback.setResultHandler(PromoOfferHandler(this))
        executor.execute(command, callback)
    }

    private fun showOfferError(
        specialOffer: SpecialOffer,
        error: SpecialOfferError
    ) {
        // When the manager has no message for this error, nothing is shown.
        val message = specialOfferManager.errorMessage(specialOffer, error) ?: return

        showAttentionText(message) {
            addDismissButton { }
        }
    }

    /**
     * The offer is flagged and added to the basket before the activity check, so it is added even
     * when the context is not a BaseActivity. In that case no confirmation dialog appears.
     */
    private fun applyOffer(offer: SpecialOffer) {
        offer.offerPromoWork = true
        basket.addPromoOffer(offer)
        val activity = context as? BaseActivity ?: return
        // The added-confirmation dialog appears only when handleFreeItem returns false.
        if (!specialOfferManager.handleFreeItem(activity, offer)) {
            showMessageDialog(R.string.special_offer_promo_code_added) {
                addDismissButton { }
            }
        }
    }

    /**
     * Both a cached branch and response data are needed; if either is missing, the not-found
     * dialog is shown. The offer is applied to the branch before it is validated, and an offer
     * with an error is reported and never added to the basket.
     */
    internal fun handlePromoOfferResponse(response: GetPromoOfferResponse) {
        val branch = BranchCache.branch
        val promoOffer = response.data

        if (promoOffer != null && branch != null) {
            BranchDataRepository.applyOffers(branch, listOf(promoOffer))
            val offerError = specialOfferManager.getOfferError(promoOffer)
            if (offerError != null) {
                showOfferError(promoOffer, offerError)
                return
            }

            applyOffer(promoOffer)
        } else {
            context.showContextDialog(R.string.error_special_offer_promo_not_found) {
                addDismissButton { }
            }
        }
    }

    internal fun confirmClearBasket() {
        // The analytics event fires when the confirmation opens, before the user decides.
        CheckoutEvents.onClearBasket()
        showMessageDialog(R.string.basket_clean_confirm) {
            addPositiveButton(listener = ClearBasketAction(this@BasketFragment))
            addCancelButton { }
        }
    }

    private fun onBrowseMenuClick(view: View) {
        AnalyticsEvents.onBrowseMenu()
        getItemSetter()?.setCurrentItem(MenuTypeItem.MENU)
    }

    internal fun refreshBasket() {
        updateViewsVisibility()
        subscribeToSpecialOffers()
    }

    private fun setupToolbar(view: View) {
        val toolbar = view.findViewById<FSToolbar>(
            R.id.basket_toolbar
        )
        setToolbar(toolbar)

        // The controller is kept in a field so updateViewsVisibility can hide the icon while the
        // basket is empty.
        clearBasketAction = IconButtonController().apply {
            setIconRes(R.drawable.ic_delete_basket)
            setClickListener { confirmClearBasket() }
        }
        toolbar.addIconButton(clearBasketAction!!, R.string.general_clear)
    }

    /**
     * Nothing is requested without a session token. A success and a failure both reschedule the
     * adapter update, so the list is redrawn either way.
     */
    internal fun loadClientInfo() {
        val sessionToken = UserPreferences.sessionToken

        if (sessionToken.isNullOrEmpty()) return
        val callback = RequestBuilder<ClientResponse>()
        callback.setCacheable(true)
        callback.setErrorHandler {
            basketAdapter?.scheduleUpdate()
        }
        callback.setResultHandler {
            basketAdapter?.scheduleUpdate()
        }
        executor.execute(ClientCommand(), callback)
    }

    /**
     * With an empty basket the checkout button and clear icon are hidden and the empty notice is
     * shown; a non-empty basket gives the reverse.
     */
    private fun updateViewsVisibility() {
        goToPersonalInfoView?.setVisibleOrGone(!basket.isEmpty)
        clearBasketAction?.setVisible(!basket.isEmpty)
        binding.basketEmptyNotify.setVisibleOrGone(basket.isEmpty)
    }

    private fun getBonusesToPay(): Double = basket.bonusesToPay

    /**
     * Called from onStart and on every basket update. When offers are applied, free items are
     * rechecked if a context is still attached, and then the list is rescheduled; onDestroyView
     * cancels this callback by the same tag.
     */
    private fun subscribeToSpecialOffers() {
        this@BasketFragment.specialOfferManager.applyOffers("BasketFragment") {
            context?.let { basket.checkFreeItems(it, specialOfferManager) }
            basketAdapter?.scheduleUpdate()
        }
    }

    override fun inject(component: AppComponent) {
        component.inject(this)
    }

    /**
     * Each action logs an analytics event and then changes the basket. While the fragment is
     * started, the change returns through basketListener.
     */
    private inner class CartItemsListener : CartItemViewHolder.CartItemListener {

        override fun onDeleteClick(cartItem: CartItem) {
            ItemEvents.onItemTapped()

            basket.removeByDiffId(cartItem)
        }

        override fun onDecrement(cartItem: CartItem) {
            ItemEvents.onItemTapped()

            basket.decrementItem(cartItem)
        }

        override fun onIncrement(cartItem: CartItem) {
            // Logs the item's rounded cost together with the current currency code.
            ItemEvents.onItemChanged(
                    cartItem.chosenParameter.cost.roundPrice(),
                    LocationPrefs.currencyCode
            )

            basket.incrementByDiffId(cartItem)
        }

        override fun onPromoProgress(promoCode: String, callbacks: InputCallbacks) {
            addPromoCode(promoCode, callbacks)
        }

        override fun onModifiersRequested(cartItem: CartItem) {
            router().navigateTo(Screens.cartModifiers(cartItem), false)
        }
    }

    private inner class FooterListener : BasketFooterListener {

        /**
         * Reports whether the footer's promo input holds text, which onPersonalInfoClick reads as
         * an unapplied promo code.
         */
        override fun onNotEmptyChanged(isNotEmpty: Boolean) {
            hasUnappliedPromoCode = isNotEmpty
        }
    }

    companion object {
        fun newInstance(): BasketFragment = BasketFragment()
    }
}
