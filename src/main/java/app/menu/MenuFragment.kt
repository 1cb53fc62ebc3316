/*
 * Shows a branch's food menu with categories, labels, informing offers and the basket, and turns
 * item taps into basket and favorite changes. loadMenu asks branchUseCase for branch data, from
 * cache or network. On success, bindMenu refills the shared categories and labels lists, re-checks
 * the basket and promo offers, and checkShopStatus may then show one closed or pre-order notice.
 * Item views call FoodActionListener, which refuses actions while the first load runs and then
 * goes through ensureCanOrder before changing the basket. onCreate must build the adapter before
 * onViewCreated hands it to the view, and onDestroyView cancels everything tagged with TAG.
 */
package app.menu

import app.menu.adapter.FoodSectionAdapter
import analytics.ItemEvents
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import base.BaseFragment
import base.MenuBranchLoader
import app.dialogs.BranchDataRepository
import cache.BranchCache
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.settings.isEnable
import com.foodsoul.data.dto.settings.isOnlyWork
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.PromocodeNotFindException
import app.main.dialog.ErrorHandler
import com.foodsoul.presentation.base.view.PickupDeliverySwitcherView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.menu.view.HeaderMenuView
import api.request.GetPromoOfferCommand
import di.AppComponent
import dialog.addButtonRes
import app.android.ext.roundPrice
import app.android.ext.router
import app.android.ext.showAttention
import app.android.ext.showAttentionText
import app.android.ext.showBottomDialog
import app.android.ext.showDialog
import app.android.ext.showErrorDialog
import app.android.ext.showMessageDialog
import app.android.ext.showPreOrderDialog
import app.android.ext.showShopClosedDialog
import app.android.ext.stringRes
import favorites.FavoriteRepository
import app.location2.DistrictLookup
import app.order.DeliverySchedule
import app.order.OrderAvailability
import app.order.SpecialOfferManager
import app.cart.restore.MenuBuilder
import app.menu2.FoodMenuView
import app.menu2.SpecialOfferView
import app.menu2.UpdateView
import app.menu.viewmodel.InformingOffersAdapter
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import network.RequestBuilderImpl as CachedRequestBuilder
import network.RequestBuilder
import ru.foodsoul.c7802.R
import app.navigation.Screens
import scroll.ScrollPosition
import app.feedback3.ReadyChecker
import javax.inject.Inject

class MenuFragment : BaseFragment(), ReadyChecker {

    @Inject
    lateinit var favoriteRepository: FavoriteRepository

    @Inject
    lateinit var specialOfferManager: SpecialOfferManager

    @Inject
    lateinit var branchUseCase: BranchDataRepository

    /**
     * Both lateinit fields are set in onCreate, and onViewCreated reads them, so they must not be
     * touched before onCreate has run.
     */
    private lateinit var adapterListener: FoodActionListener
    private lateinit var menuAdapter: FoodSectionAdapter

    private var updateView: UpdateView? = null

    private var branchLoader: MenuBranchLoader? = null
    /**
     * Once this is true, showMessage and the dialogs in checkShopStatus are skipped for the rest
     * of this instance's life; nothing in this class sets it back to false.
     */
    private var messageShown = false

    private var menuView: FoodMenuView? = null
    private var headerMenuView: HeaderMenuView? = null
    /**
     * While true, every basket or favorite action only shows an attention message. It is set by
     * loadMenu only when no categories are loaded yet, and it is cleared by bindMenu, by a load
     * error or by onStop.
     */
    private var menuUpdating = false

    private val offersAdapter by lazy { InformingOffersAdapter() }

    private var specialOfferBanner: SpecialOfferView? = null

    // Blocks another bottom dialog until unblockBottomDialog has run
    private var bottomDialogBlocked = false

    /**
     * These list objects are passed to menuView and are refilled in place with clear and addAll,
     * never replaced.
     */
    private val categories: MutableList<CategoryFood> = ArrayList()
    private val labels: MutableList<Label> = ArrayList()

    /**
     * Runs on the main looper so the delayed unblock touches the flag on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val unblockBottomDialog = Runnable { bottomDialogBlocked = false }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Favorites are loaded before the adapter is built, because the adapter receives the
        // repository.
        favoriteRepository.load()
        adapterListener = FoodActionListener()
        menuAdapter = FoodSectionAdapter(adapterListener, favoriteRepository, basket)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity has to implement UpdateView, or this cast throws.
        updateView = activity as UpdateView
        // Any favorites change rebuilds the categories from the cached branch.
        favoriteRepository.setUpdateListener { reloadMenuFromCache() }
        setHasOptionsMenu(true)

        // The root inflated from fragment_menu is expected to be a FoodMenuView; any other view
        // type makes this cast throw.
        menuView = view as FoodMenuView?
        menuView?.toolbar?.let { initToolbar(it) }
        menuView?.setOnFilterClick {
            showHeaderMenu()
        }
        menuView?.setCategoriesAdapter(menuAdapter)
        menuView?.setSpecialOfferAdapter(offersAdapter)
        offersAdapter.setOnOfferClick { showSpecialOfferBanner(it) }
        menuView?.setCategories(categories)
        menuView?.showLabels(labels)
        menuView?.showFoods(adapterListener, categories, favoriteRepository, basket)
        menuView?.setOnErrorRetry {
            // Retry skips the cache and forces a network load, which also shows the activity
            // loading state.
            loadMenu(loadCache = false)
        }
        menuView?.setOnCartClick { currentItemSetter?.setCurrentItem(MenuTypeItem.BASKET) }

        // A cached branch is bound at once, so the menu appears before any request answers.
        BranchCache.cachedBranch()?.let { bindMenu(it) }

        subscribeToBranch()
        // The companion flag limits this dialog to one attempt per process.
        showPickupDeliveryDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        menuView?.clear()
        menuView = null

        // Detaching the listener keeps reloadMenuFromCache from running against a destroyed view;
        // the two cancels drop pending offer and branch callbacks registered under TAG.
        favoriteRepository.setUpdateListener(null)
        specialOfferManager.cancelCallbacks(TAG)
        branchUseCase.cancelRequest(TAG)
        branchLoader?.release()
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.updateMenuBadges()
    }

    override fun onStart() {
        super.onStart()
        // Each start calls refreshHeader, which starts a new loadMenu.
        menuView?.setRefresh(false)
        refreshHeader()
    }

    override fun onStop() {
        super.onStop()
        // Clears the flag so a load cut short by stop does not leave item actions blocked.
        menuUpdating = false
    }

    private fun reloadMenuFromCache() {
        // Does nothing when no branch is cached. The !! calls throw if a cached branch has no
        // items or no categories.
        val branch = BranchCache.cachedBranch() ?: return
        // Rebuilding with the current favorites lets the new favorite markers show without a
        // network request.
        val result = MenuBuilder().createMenu(branch.getItems()!!, branch.categories!!, favoriteRepository.getFavorites())
        categories.clear()
        categories.addAll(result.categories)
        menuView?.updateItems(categories, false)
    }

    private fun subscribeToBranch() {
        // Both the loaded and the updated callbacks re-check the basket against the new branch
        // data and then call refreshHeader, which reloads the menu.
        branchLoader = MenuBranchLoader(updateView, branchUseCase, context)
        branchLoader?.setOnLoaded {
            basket.checkBasketChanges(context, it)
            refreshHeader()
            mainActivity?.updateMenuBadges()
        }
        branchLoader?.setOnUpdated {
            basket.checkBasketChanges(context, it)
            refreshHeader()
            mainActivity?.updateMenuBadges()
        }
        // The switcher's showMap flag is passed on as onlyRedirect, so true always opens the list
        // screen, even when the city has a single location.
        menuView?.setOnPickupDeliveryChanged { type, showMap ->
            when (type) {
                PickupDeliverySwitcherView.Type.PICKUPS -> openPickupPicker(showMap)
                PickupDeliverySwitcherView.Type.DISTRICTS -> openDistrictPicker(showMap)
                PickupDeliverySwitcherView.Type.ADDRESSES -> openAddressList()
                else -> Unit
            }
        }
    }

    private fun bindMenu(result: BranchDataResponse) {
        // Clearing menuUpdating here re-enables item actions as soon as any data, cached or fresh,
        // is shown.
        menuUpdating = false
        menuView?.onCancel()
        mainActivity?.setLoading(false)
        categories.clear()
        result.menuFood?.let { categories.addAll(it.categories) }
        basket.checkBasketChanges(context, result)
        menuView?.showEmptyView()
        labels.clear()
        result.labels?.let { labels.addAll(it) }
        menuView?.showLabels(labels)
        menuView?.updateBasket(basket)
        menuView?.setCategories(categories)
        // Only offers marked isInforming reach the offers strip; when specialOffers is null, null
        // is passed to the adapter.
        offersAdapter.setInformingOffers(result.specialOffers?.filterTo(ArrayList<SpecialOffer>()) { it.isInforming })
        menuView?.hideLoading()
        mainActivity?.updateMenuBadges()
        mainActivity?.refreshBottomMenu()
        showInfoNotice(result)
        // Runs after the basket check, so promo validation sees the basket already reconciled with
        // this branch.
        checkSpecialOffers()

        if (SettingsPreferences.isDemoMode) {
            highlightFirstFoods(result)
        }
    }

    private fun showMessage(@StringRes messageRes: Int) {
        // Only the first message per instance is shown; later calls return silently.
        if (messageShown) {
            return
        }
        messageShown = true

        context.showMessageDialog(messageRes) {}
    }

    private fun highlightFirstFoods(result: BranchDataResponse) {
        // The demo only seeds an empty basket, so it never adds to a real order.
        if (!basket.isEmpty) {
            return
        }

        menuAdapter.scrollToSection(0, ScrollPosition.GRANDPARENT)

        // The first two items get their count raised and are put in the basket. With a single
        // item, getOrNull(1) yields null and that null is passed to setFood.
        basket.setFood(result.getItems()?.getOrNull(0)?.apply { incParameterCount() })
        basket.setFood(result.getItems()?.getOrNull(1)?.apply { incParameterCount() })

        // Search is shown and hidden straight away.
        menuView?.setSearchVisible(true)
        menuView?.setSearchVisible(false)

        // Applies offers to the seeded basket, then scrolls to the top.
        subscribeSpecialOffers()
    }

    private fun checkSpecialOffers() {
        // One request is sent for each basket offer that has a promo code; offers without one are
        // skipped. Three coded offers mean three independent requests.
        val offers = basket.getOffers(false)

        for (offer in offers) {
            val promo = offer.promoCode ?: continue

            val command = GetPromoOfferCommand(promo)

            val request = RequestBuilder<GetPromoOfferResponse>()
            request.onError {
                // Only a missing promo code removes the offer, after an error dialog; any other
                // error leaves the basket unchanged.
                if (it !is PromocodeNotFindException) return@onError
                context.showErrorDialog(R.string.error_promo_was_changed_deleted) {}
                basket.removeOffer(offer)
            }
            // A success with data refreshes the offer, and a success with null data removes it.
            request.onSuccess { response -> response.data?.let { basket.updateOffer(offer, it) } ?: basket.removeOffer(offer) }

            foodSoulController.execute(command, request)
        }
    }

    private fun checkShopStatus() {
        val isDeliveryAvailable = DeliverySchedule.isDeliveryAvailable()
        val isPickupAvailable = DeliverySchedule.isPickupAvailable()

        // Returns when the mode in use is open: delivery if a district is selected, pickup
        // otherwise. Example: no district, pickup closed, delivery open, pre-order enabled and not
        // only-work: no early return, and the first branch shows the pre-order delivery dialog.
        if (LocationPrefs.isDistrictSelected) {
            if (isDeliveryAvailable) {
                return
            }
        } else if (isPickupAvailable) {
            return
        }

        val preOrderSettings = SettingsPreferences.regionalSettings?.preOrderSettings
        // Pre-order counts only when it is enabled and not limited to working hours.
        val delayEnabled = preOrderSettings.isEnable && !preOrderSettings.isOnlyWork

        if (isDeliveryAvailable && !isPickupAvailable && delayEnabled) {
            if (messageShown) {
                return
            }
            messageShown = true

            showPreOrderDialog(R.string.dialog_close_and_enable_pre_order_delivery)
        } else if (isDeliveryAvailable && !isPickupAvailable && !delayEnabled) {
            showMessage(R.string.error_shop_pickup_closed)
        } else if (!isDeliveryAvailable && isPickupAvailable && delayEnabled) {
            if (messageShown) {
                return
            }
            messageShown = true

            showPreOrderDialog(R.string.dialog_close_and_enable_pre_order_pickup)
        } else if (!isDeliveryAvailable && isPickupAvailable && !delayEnabled) {
            showMessage(R.string.error_shop_delivery_closed)
        } else if (!isDeliveryAvailable && !isPickupAvailable && delayEnabled) {
            showMessage(R.string.dialog_close_and_enable_pre_order)
        } else if (!isDeliveryAvailable && !isPickupAvailable && !delayEnabled) {
            showMessage(R.string.error_shop_closed)
        } else {
            if (messageShown) {
                return
            }
            messageShown = true

            showShopClosedDialog()
        }
    }

    /**
     * The flag is set before the early return, so a city with only districts or only pickups also
     * ends further attempts.
     */
    private fun showPickupDeliveryDialog() {
        if (pickupDeliveryDialogShown) {
            return
        }
        pickupDeliveryDialogShown = true

        if (LocationPrefs.hasOnlyDistricts || LocationPrefs.hasOnlyPickupAddresses) {
            return
        }

        context.showDialog(getString(R.string.pd_dialog_title), "") {
            addButtonRes(R.string.menu_delivery) { openDistrictPicker(false) }
            addButtonRes(R.string.menu_pickup) { openPickupPicker(false) }
        }
    }

    private fun openDistrictPicker(onlyRedirect: Boolean) {
        val prefDistricts: List<District>? = LocationPrefs.currentCity?.districts

        // A list screen opens unless exactly one district exists and onlyRedirect is false.
        // Example: one district picks it directly; zero, three or null districts open the list,
        // and null gives an empty list.
        if (onlyRedirect || prefDistricts == null || prefDistricts.size != 1) {
            val locations = prefDistricts?.map { DistrictLookup.toLocationModel(it) } ?: emptyList()

            // The map is offered when at least one district has polygon coordinates.
            val openMap = prefDistricts?.any { it.polygons?.coordinates != null } == true

            router().navigate(Screens.locationList(stringRes(R.string.location_districts), ArrayList(locations), "REQUEST_DISTRICT", true, openMap), false)
        } else {
            branchLoader?.selectDistrict("KEY_MENU_FRAGMENT", prefDistricts[0])
        }
    }

    private fun openPickupPicker(onlyRedirect: Boolean) {
        val pickups = LocationPrefs.currentCity?.pickupAddresses

        // Same rule as the district picker: only a single pickup address with onlyRedirect false
        // skips the picker screen.
        if (onlyRedirect || pickups == null || pickups.size != 1) {
            router().navigate(Screens.pickUp(), false)
        } else {
            branchLoader?.selectPickupAddress("KEY_MENU_FRAGMENT", pickups[0])
        }
    }

    /**
     * Returns true after warning the user, so the caller stops the action.
     */
    private fun showUpdatingIfNeeded(): Boolean {
        if (menuUpdating) {
            showAttention(R.string.general_menu_updating) {}
            return true
        }

        return false
    }

    /**
     * Returns null after showing the closed dialog and true otherwise, never false, so callers can
     * write ensureCanOrder() ?: return.
     */
    private fun ensureCanOrder(): Boolean? {
        if (!OrderAvailability.canOrder()) {
            showShopClosedDialog()
            return null
        }

        return true
    }

    private fun openAddressList() {
        router().navigate(Screens.addressesList(), false)
    }

    private fun openFoodModifiers(food: Food) {
        router().navigate(Screens.foodModifiers(food), false)
    }

    private fun subscribeSpecialOffers() {
        // Registered under TAG so onDestroyView can cancel it; the callback refreshes the basket
        // and scrolls to the top.
        specialOfferManager.applyOffers(TAG) {
            menuView?.updateBasket(basket)
            menuView?.scrollToTop()
        }
    }

    private fun refreshHeader() {
        // Uses the cache when the activity's header menu is enabled, or when there is no activity;
        // otherwise it loads from the network.
        loadMenu(mainActivity?.isHeaderMenuEnabled ?: true)
        // Stores the header view for showHeaderMenu, which does nothing while it is null.
        headerMenuView = menuView?.headerMenuView
        menuView?.updateBasket(basket)
    }

    private fun decrementFood(food: Food?) {
        if (food == null) {
            return
        }

        ensureCanOrder() ?: return

        // A non-zero count on the food is lowered in place. A zero count with no modifiers lowers
        // the basket by the parameter id. A zero count with modifiers changes nothing and logs
        // nothing.
        if (food.parameterCount != 0) {
            ItemEvents.logDecrement()
            food.decParameterCount()
            basket.setFood(food)
            subscribeSpecialOffers()
        } else if (food.getChosenParameter().modifiersCount == 0) {
            ItemEvents.logDecrement()
            basket.decrementByParameter(food.chosenParameterId)
            subscribeSpecialOffers()
        }
    }

    private fun incrementFood(food: Food?) {
        if (food == null) {
            return
        }

        ensureCanOrder() ?: return

        // A parameter with required modifiers opens the modifiers screen instead of adding the
        // item.
        if (food.getChosenParameter().isRequiredModifiers) {
            openFoodModifiers(food)
        } else {
            // Logs the rounded cost of the chosen parameter with the current currency code before
            // adding.
            ItemEvents.logIncrement(food.getChosenParameter().cost.roundPrice(), LocationPrefs.currencyCode)
            food.incParameterCount()
            basket.setFood(food)
            subscribeSpecialOffers()
        }
    }

    fun loadMenu(loadCache: Boolean) {
        // Only a first load, with no categories yet, blocks item actions; a refresh of a menu
        // already shown does not.
        menuUpdating = categories.isEmpty()

        menuView?.onConfirm()

        // Cache loads run without the activity loading indicator.
        if (!loadCache) {
            mainActivity?.setLoading(true)
        }

        val request = CachedRequestBuilder<BranchDataResponse>()
        request.setLoadCache(loadCache)
        request.onError { throwable ->
            if (throwable is NoInternetException) {
                // With no connection, the error view appears only when the menu is empty; a shown
                // menu stays as it is.
                if (menuView?.isMenuEmpty == true) {
                    menuView?.showError()
                }
            } else {
                ErrorHandler().handleError(throwable)
            }

            menuUpdating = false

            menuView?.onCancel()
            mainActivity?.setLoading(false)
        }
        request.onSuccess { response ->
            if (!freshMenuLoaded) {
                freshMenuLoaded = mainActivity?.shouldShowCache(response.isCache) ?: true
            }
            bindMenu(response)
            // Shop status is checked only after fresh data is bound.
            checkShopStatus()
        }
        branchUseCase.loadBranchData(request, TAG, loadCache)
    }

    private fun showHeaderMenu() {
        if (bottomDialogBlocked) {
            return
        }

        // Returns before blocking when no header view exists. After a dialog opens, further
        // requests are dropped for 300 ms.
        showBottomDialog(headerMenuView ?: return)
        bottomDialogBlocked = true
        handler.postDelayed(unblockBottomDialog, 300)
    }

    private fun showInfoNotice(result: BranchDataResponse) {
        // The notice shows at most once per preference flag. The flag is turned off only when a
        // non-empty notice is actually shown, so a branch without a notice leaves it on for later
        // loads.
        if (!SettingsPreferences.isShowInfoNotice) {
            return
        }

        val info = result.regionalSettings?.info ?: return

        val notice = info.notice

        if (notice.isNullOrEmpty()) {
            return
        }

        SettingsPreferences.isShowInfoNotice = false

        showAttentionText(notice) {}
    }

    private fun showSpecialOfferBanner(offer: SpecialOffer) {
        if (bottomDialogBlocked) {
            return
        }

        // One banner view is created on first use and reused, being re-bound to each tapped offer.
        if (specialOfferBanner == null) {
            specialOfferBanner = SpecialOfferView(context)
        }

        val view = specialOfferBanner ?: return

        view.bind(offer)

        showBottomDialog(view)

        bottomDialogBlocked = true
        handler.postDelayed(unblockBottomDialog, 300)
    }

    fun hideMenu() {
        menuView?.closeSearch()
        mainActivity?.showBottomBar()
    }

    /**
     * Closes one level per call, the search first and then open sections, and returns true when it
     * closed something; it returns false only when nothing was open.
     */
    override fun isReady(): Boolean {
        if (menuView?.isSearchVisible == true) {
            menuView?.setSearchVisible(false)
            return true
        }

        if (menuAdapter.hasOpenSection()) {
            menuAdapter.closeSections()
            return true
        }

        return false
    }

    fun scrollMenuToTop() {
        menuView?.scrollToTop()
    }

    companion object {
        private const val TAG = "MenuFragment"

        // Kept for the whole process, so the dialog appears only once
        private var pickupDeliveryDialogShown = false

        /**
         * Process-wide, like the dialog flag, so it survives new instances of this fragment.
         */
        private var freshMenuLoaded = false

        fun create(): MenuFragment = MenuFragment()
    }

    /**
     * Every basket or favorite callback first checks menuUpdating, and so does opening modifiers;
     * showMacros does not.
     */
    private inner class FoodActionListener : FoodItemView.Listener {

        override fun toggleFavorite(id: Int): Boolean {
            if (showUpdatingIfNeeded()) {
                return false
            }

            // The returned state is passed back to the item view. The menu is rebuilt only when
            // the item became a favorite, not when it was removed.
            val favorite = favoriteRepository.toggle(id)
            if (favorite) {
                ItemEvents.logFavorite()
                reloadMenuFromCache()
            }

            return favorite
        }

        /**
         * The updating check comes first, so a null food during a load still shows the attention
         * message.
         */
        override fun toggleFavoriteFood(food: Food?): Boolean {
            if (showUpdatingIfNeeded()) {
                return false
            }

            if (food == null) {
                return false
            }

            val favorite = favoriteRepository.toggleFood(food.id)
            if (favorite) {
                ItemEvents.logFavorite()
                reloadMenuFromCache()
            }

            return favorite
        }

        override fun showMacros(macros: Macros) {
            // The bottom dialog opens only when menuView exists and returns a macros view.
            val view = menuView?.showMacros(macros)
            if (view != null) {
                showBottomDialog(view)
            }
        }

        override fun onModifiersRequested(food: Food?) {
            if (showUpdatingIfNeeded()) {
                return
            }

            food ?: return

            openFoodModifiers(food)
        }

        override fun onFoodRemoved(food: Food?) {
            if (showUpdatingIfNeeded()) {
                return
            }

            decrementFood(food)
        }

        override fun onFoodAdded(food: Food?) {
            if (showUpdatingIfNeeded()) {
                return
            }

            incrementFood(food)
        }
    }
}
