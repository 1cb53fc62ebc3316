/*
 * Works out which special offers from the cached branch data apply to the current basket, explains
 * in text why an offer does not apply, and writes the resulting discounts onto basket lines and
 * catalogue parameters. Loading runs loadSpecialOffers, then offerChecker.checkOffers, then
 * removeInapplicableFor (getOfferError on each offer, then basket.setOffers), then the listener;
 * applyOffers chains on that load and then runs applyDiscounts and applyOffersToFoods.
 * selectOfferItems and countOfferApplications are the shared core: they pick the basket lines an
 * offer covers and how many times it triggers, feeding free-item limits, discount amounts and the
 * basket checks. Listeners wait in pendingCallbacks under keys that begin with a caller key, so
 * cancelCallbacks can drop them by prefix.
 */
package app.order

import android.content.Context

import com.foodsoul.data.dto.DeliveryMethod
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.foodsoul.data.dto.history.HistoryDiscountType
import com.foodsoul.data.dto.history.HistorySpecialOffer
import com.foodsoul.data.dto.specialOffers.OperationMode
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.dto.specialOffers.SpecialOfferType
import com.foodsoul.data.dto.specialOffers.SpecialOfferTypeParser
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.presentation.base.bottomDialog.BottomDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

import app.android.ext.BottomDialogFactory
import app.android.ext.removeKeysWithPrefix
import app.android.ext.ResourceUtils.getPlural
import app.android.ext.ResourceUtils.getString
import app.android.ext.formatDecimal
import app.android.ext.formatPriceWithCurrency
import app.android.ext.showMessageDialog
import app.basket.CartManager
import cache.BranchCache
import app.dialogs.BranchDataRepository
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.time.CalendarProvider
import app.time.CalendarUtils
import app.ui.base.BaseActivity
import app.views.ItemSelectionView
import ru.foodsoul.c7802.R

/**
 * Keeps no offer state of its own apart from the pending callbacks; it reads and changes the
 * basket through CartManager and reads branch data through BranchCache.
 */
class SpecialOfferManager(
    private val context: Context,
    private val basket: CartManager,
    private val offerChecker: SpecialOfferChecker
) {

    /**
     * Keys are caller key + operation name + current millis. Each entry is removed just before it
     * is invoked, so a listener runs at most once, and a completion arriving after cancelCallbacks
     * finds no entry and calls nothing. The value is nullable so callers may pass no listener.
     */
    private val pendingCallbacks = mutableMapOf<String, ((List<SpecialOffer>) -> Unit)?>()

    /**
     * Sums the payable amount at original price of non-free basket lines that pass both id
     * filters; a null or empty id list does not filter. Example: categories [3] and no items gives
     * the cost of category-3 lines only.
     */
    private fun sumMatchingCost(specialOffer: SpecialOffer): Double {
        val categories = specialOffer.offerIds?.categories
        val items = specialOffer.offerIds?.items
        var sum = 0.0
        basket.items.filterNot { it.isFreeItem }.forEach { item ->
            if (categories?.isNotEmpty() == true && item.categoryId !in categories) return@forEach
            if (items?.isNotEmpty() == true && item.parameterId !in items) return@forEach
            sum += BonusCalculator.getItemPayable(item, useOriginalPrice = true)
        }
        return sum
    }

    /**
     * Applies only to category-based offers; any other offer, or one with no condition categories,
     * passes. Otherwise at least one full application must fit in the basket.
     */
    private fun checkCategoriesInBasket(specialOffer: SpecialOffer): Boolean {
        if (!specialOffer.fromCategories()) return true
        val categories = specialOffer.offerIds?.categories
        if (categories?.isNotEmpty() != true) return true
        return countOfferApplications(specialOffer, basket.items) > 0
    }

    /**
     * Mirror of checkCategoriesInBasket for item-based offers: category offers and offers with no
     * condition items pass straight away.
     */
    private fun checkItemsInBasket(specialOffer: SpecialOffer): Boolean {
        if (specialOffer.fromCategories()) return true
        val items = specialOffer.offerIds?.items
        if (items?.isNotEmpty() != true) return true
        return countOfferApplications(specialOffer, basket.items) > 0
    }

    /**
     * True only for a plain percent discount (not next-item, not minimum-price) that uses old
     * cost, is automatic or is a promo whose code is in the basket, has no condition items or
     * categories, needs at most one item, is not one-item-from-conditions and is not use-once.
     * Such an offer can be shown on catalogue items without looking at basket contents.
     */
    private fun isAutomaticOffer(offer: SpecialOffer, checkOffer: Boolean): Boolean {
        if (!offer.isPercentDiscountType || offer.isNextItemType || offer.isMinPriceItemType) return false
        if (!offer.automaticOldCostForItems) return false
        if (!offer.isAutomatic && !offer.isPromo) return false
        if (offer.isPromo && !basket.hasPromoCode(offer.promoCode)) return false
        if (offer.ids?.condition?.items?.isNotEmpty() == true) return false
        if (offer.ids?.condition?.categories?.isNotEmpty() == true) return false
        if (offer.countItemsForCondition > 1) return false
        if (offer.oneItemFromConditions) return false
        if (offer.useOnlyOneTime) return false
        // With checkOffer false the structural tests alone decide; with true, getOfferError must
        // also pass, using skipItems so the basket composition is ignored.
        if (!checkOffer) return true
        return getOfferError(offer, skipItems = true) == null
    }

    /**
     * A missing lower bound counts as 0 and a missing upper bound as Double.MAX_VALUE, and both
     * bounds are inclusive. Example: fromSum 500, no toSum, basket 499.99 gives false; 500.00
     * gives true.
     */
    private fun isSumInRange(specialOffer: SpecialOffer): Boolean {
        val fromSum = specialOffer.fromSum ?: 0.0
        val toSum = specialOffer.toSum ?: Double.MAX_VALUE
        // Only when both flags are set is the sum limited to lines matching the offer ids;
        // otherwise every basket line is summed, at original price only when
        // automaticOldCostForItems is set.
        val basketSum = if (specialOffer.fromToSumsItemsFromConditions && specialOffer.isTypeSumForConditions) {
            sumMatchingCost(specialOffer)
        } else {
            basket.items.sumOf {
                BonusCalculator.getItemPayable(
                    it,
                    useOriginalPrice = specialOffer.automaticOldCostForItems
                )
            }
        }
        // Both halves of this expression reduce to the same inclusive test fromSum <= basketSum <=
        // toSum.
        return (fromSum <= basketSum && basketSum <= toSum)
            .let { if (fromSum > basketSum || basketSum > toSum) false else fromSum <= basketSum && basketSum <= toSum }
    }

    /**
     * Takes lines in parameterId order until their units reach maxCount, cloning each taken line
     * and trimming the last clone so the total equals maxCount. Example: counts [2, 3], maxCount 4
     * gives clones with 2 and 2 units. A maxCount of 0 or less yields an empty list.
     */
    private fun limitCount(items: List<CartItem>, maxCount: Int): List<CartItem> {
        if (items.isEmpty()) return emptyList()
        var count = 0
        val itemsResult = mutableListOf<CartItem>()
        items.sortedBy { it.parameterId }.forEach { item ->
            if (count >= maxCount) return@forEach
            count += item.count
            val clonedItem = item.clone()
            if (count > maxCount) clonedItem.count -= count - maxCount
            itemsResult.add(clonedItem)
        }
        return itemsResult
    }

    /**
     * Number of times the offer triggers for the given lines.
     */
    private fun countOfferApplications(offer: SpecialOffer, basketItems: List<CartItem>): Int {
        // Whole-order, plain free-item-to-choose and minimum-cost-in-cart types always count as
        // one application, whatever the basket holds.
        if (
            offer.type == SpecialOfferType.FREE_ITEM_TO_CHOOSE ||
            offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER ||
            offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER ||
            offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART ||
            offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
        ) {
            return 1
        }

        // Free lines are dropped so that gifted items never count toward a condition.
        val basketItemsNoFree = basketItems.filterNot { it.isFreeItem }
        val items = selectOfferItems(offer, basketItemsNoFree)
        if (items.isEmpty()) return 0

        val offerIds = offer.offerIds
        if (offerIds == null) return 0
        var typeCount = 0
        // With one-item-from-conditions, every listed item or category must be covered, so the
        // unit total is divided by the number of listed ids. Example: 2 item ids, 6 selected
        // units, countItemsForCondition 3 gives 6 / 2 = 3, then 3 / 3 = 1 application.
        if (offer.oneItemFromConditions) {
            typeCount = when (offer.type) {
                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS -> {
                    offerIds.items?.size ?: 0
                }
                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES -> {
                    offerIds.categories?.size ?: 0
                }
                else -> 0
            }
        }

        // Total units across the selected lines, divided by typeCount when that is positive.
        val count: Double = items.fold(0) { result, item ->
            result + item.count
        } / (if (typeCount > 0) typeCount.toDouble() else 1.0)

        // For next-item types, and for minimum-price types without one-item-from-conditions,
        // selectOfferItems already returns one unit per application, so no further division by the
        // condition count is done.
        val isMinPriceItemsForOne = offer.isMinPriceItemType && !offer.oneItemFromConditions
        val countOfferApplications = floor(
            if (offer.isNextItemType || isMinPriceItemsForOne) {
                count
            } else {
                count / offer.countItemsForCondition
            }
        ).toInt()
        // A use-once offer never reports more than one application, although 0 stays 0.
        if (countOfferApplications > 1 && offer.useOnlyOneTime) {
            return 1
        }
        return countOfferApplications
    }

    /**
     * With one-item-from-conditions the template gets the bare number; otherwise it gets a plural
     * phrase such as a product count.
     */
    private fun conditionCountText(specialOffer: SpecialOffer): String =
        if (specialOffer.oneItemFromConditions) {
            String.format(
                getString(R.string.info_special_offer_one_from_condition),
                specialOffer.countItemsForCondition.toString()
            )
        } else {
            String.format(
                getString(R.string.info_special_offer_not_one_from_condition),
                getPlural(
                    R.string.plurals_product_count_zero,
                    specialOffer.countItemsForCondition,
                    specialOffer.countItemsForCondition
                )
            )
        }

    /**
     * Lets the user pick free items for an offer in a bottom dialog and adds the picked items to
     * the basket.
     */
    private fun showItemChooser(
        activity: BaseActivity,
        items: List<CartItem>,
        offer: SpecialOffer
    ) {
        // Declared before the dialog exists so the listeners below can reach it; their null-safe
        // calls cover any event that fires before the assignment.
        var dialog: BottomDialog? = null
        val selectButton = "SelectButton"
        val itemsView = ItemSelectionView(activity)
        itemsView.setItems(items)
        var addedCount = 0
        basket.items.filter { it.offerId == offer.id && it.isFreeItem }.forEach {
            addedCount += it.count
        }
        // The picker allows the offer's maximum free units minus the free units of this offer
        // already in the basket. Example: maximum 3 with 1 already added allows 2.
        itemsView.maxItems = maxFreeItemCount(offer) - addedCount
        itemsView.changeListener = { dialog?.setButtonEnabled(selectButton, itemsView.chosenItems.isNotEmpty()) }
        val bottomDialog = BottomDialogFactory.create(activity, itemsView) { buttonTag ->
            // Adds the chosen free items to the basket when the select button is pressed
            if (buttonTag == selectButton) {
                itemsView.chosenItems.forEach { basket.addItem(it) }
            }
        }
        dialog = bottomDialog
        bottomDialog.setOnCreateListener { dialog?.setButtonEnabled(selectButton, false) }
        // A click on an item in the list closes the dialog.
        itemsView.clickListener = { dialog?.dismiss() }
    }

    /**
     * Filters the caller's list in place and stores it in the basket, so the same list object
     * later handed to listeners holds only offers with no error.
     */
    private fun removeInapplicableFor(offers: MutableList<SpecialOffer>) {
        offers.removeAll { getOfferError(it) != null }
        basket.setOffers(offers)
    }

    /**
     * Lists the names of the condition categories; when the offer needs more than one item, the
     * condition-count text is appended after ". ". With no category names it falls back to the
     * promo-not-found text.
     */
    private fun categoriesErrorMessage(specialOffer: SpecialOffer): String {
        val text = if (specialOffer.oneItemFromConditions) {
            getString(R.string.error_special_offer_categories_basket)
        } else {
            getString(R.string.error_special_offer_categories_basket_one_item)
        }
        val categoriesFood = specialOffer.offerIds?.categoriesFood
        if (categoriesFood?.isNotEmpty() == true) {
            val messages = mutableListOf<String>()
            messages.add(String.format(text, categoriesFood.joinToString(", ") { it.name }))
            if (specialOffer.countItemsForCondition <= 1) return messages[0]
            messages.add(conditionCountText(specialOffer))
            return messages.joinToString(". ")
        }
        return getString(R.string.error_special_offer_promo_not_found)
    }

    /**
     * If the offer's start date is still in the future, the message names that date; otherwise,
     * including when there is no start date, the generic date message is used.
     */
    private fun dateErrorMessage(specialOffer: SpecialOffer): String {
        val dateAvailable = specialOffer.dateAvailable
        val now = CalendarProvider.now().time
        if (dateAvailable != null && dateAvailable.time > now.time) {
            return String.format(
                getString(R.string.error_special_offer_date_from),
                DateFormatter.formatDate(dateAvailable)
            )
        }
        return getString(R.string.error_special_offer_date)
    }

    /**
     * Returns null when the offer has no days or when none of its day strings parse as integers.
     * Each parsed day moves one shared calendar through CalendarUtils.setDay and is shown as an
     * abbreviated weekday name in the device locale, keeping the offer's order. isError picks the
     * error or the informational template.
     */
    private fun dayErrorMessage(specialOffer: SpecialOffer, isError: Boolean = true): String? {
        val daysOfWeek = specialOffer.daysOfWeek
        if (daysOfWeek == null || daysOfWeek.days.isEmpty()) return null
        val text = if (isError) getString(R.string.error_special_offer_day)
            else getString(R.string.info_special_offer_day)
        val calendar = CalendarProvider.now()
        val dayFormat = SimpleDateFormat("EEE", Locale.getDefault())
        val resultText = daysOfWeek.days.map {
            val day = it.toIntOrNull()
            if (day != null) {
                CalendarUtils.setDay(calendar, day)
                dayFormat.format(calendar.time)
            } else null
        }.filterNotNull()
        if (resultText.isEmpty()) return null
        return String.format(text, resultText.joinToString(", "))
    }

    /**
     * Lists the names of the condition items and adds the condition-count text when more than one
     * item is needed; with no item names it falls back to the promo-not-found text.
     */
    private fun itemsErrorMessage(specialOffer: SpecialOffer): String {
        val text = if (specialOffer.oneItemFromConditions) {
            getString(R.string.error_special_offer_items_basket)
        } else {
            getString(R.string.error_special_offer_items_basket_have_one)
        }
        val itemsCart = specialOffer.offerIds?.itemsCart
        if (itemsCart?.isNotEmpty() == true) {
            val messages = mutableListOf<String>()
            messages.add(String.format(text, itemsCart.joinToString(", ") { it.name }))
            if (specialOffer.countItemsForCondition <= 1) return messages[0]
            messages.add(conditionCountText(specialOffer))
            return messages.joinToString(". ")
        }
        return getString(R.string.error_special_offer_promo_not_found)
    }

    /**
     * Only positive bounds are shown and null is returned when neither is positive. Example:
     * fromSum 0 and toSum 1000 gives only the "to" part; both positive gives "from" and "to"
     * joined by a space.
     */
    private fun sumErrorMessage(specialOffer: SpecialOffer, isError: Boolean = true): String? {
        val fromSum = specialOffer.fromSum
        val toSum = specialOffer.toSum
        if (fromSum?.let { it > 0 } == true || toSum?.let { it > 0 } == true) {
            val text = if (isError) getString(R.string.error_special_offer_sum)
                else getString(R.string.info_special_offer_sum)
            var sum = ""
            if (fromSum?.let { it > 0 } == true) {
                sum = String.format(getString(R.string.general_from), fromSum.formatPriceWithCurrency())
            }
            if (toSum?.let { it > 0 } == true) {
                if (sum.isNotEmpty()) sum += " "
                sum += String.format(getString(R.string.general_to), toSum.formatPriceWithCurrency())
            }
            return String.format(text, sum)
        }
        return null
    }

    /**
     * checkDateWork takes the offer first, while checkDayWork and checkTimeWork take the calendar
     * first; all three defer to the offer's own checks.
     */
    private fun checkDateWork(specialOffer: SpecialOffer, calendar: Calendar): Boolean =
        specialOffer.isDateWork(calendar)

    private fun checkDayWork(calendar: Calendar, specialOffer: SpecialOffer): Boolean =
        specialOffer.isDayWork(calendar)

    private fun checkTimeWork(calendar: Calendar, specialOffer: SpecialOffer): Boolean =
        specialOffer.isTimeWork(calendar)

    /**
     * Informing-only and promo offers are left out; a missing branch cache gives an empty list,
     * which is still checked and reported. The repository receives the full, unfiltered offer list
     * before the check starts.
     */
    fun loadSpecialOffers(key: String, listener: ((List<SpecialOffer>) -> Unit)?) {
        // Two calls with the same key in the same millisecond would share this entry, and the
        // later listener would replace the earlier one.
        val callbackKey = "${key}_getSpecialOffers_${System.currentTimeMillis()}"
        pendingCallbacks[callbackKey] = listener
        val branchData = BranchCache.get()
        val offers = branchData?.specialOffers
            ?.filter { it.operatingMode != OperationMode.INFORMING }
            ?.filterNot { it.isPromo }
            ?.toMutableList()
            ?: mutableListOf()
        if (branchData != null) BranchDataRepository.applyOffers(branchData, branchData.specialOffers)
        // Once the checker completes, the offers are filtered by getOfferError and the listener
        // fires only if its key was not cancelled in the meantime.
        offerChecker.checkOffers(offers) {
            removeInapplicableFor(offers)
            pendingCallbacks.remove(callbackKey)?.invoke(offers)
        }
    }

    /**
     * Non-free offers always give true; for free-item offers it is true once this offer's free
     * units in the basket reach maxFreeItemCount. Example: maximum 2 with 2 free units already
     * added gives true.
     */
    fun isFreeItemAvailable(specialOffer: SpecialOffer): Boolean {
        if (!specialOffer.isFreeItemType) return true
        val basketItemsSum = basket.items.filter { it.isFreeItem && it.offerId == specialOffer.id }.sumOf { it.count }
        return basketItemsSum >= maxFreeItemCount(specialOffer)
    }

    /**
     * Returns the first failing rule or null when the offer applies. The order of checks decides
     * which error is reported: server error, free-item list, delivery method, login, bonuses,
     * date, day, time, sum, then basket contents unless skipItems. The defaults read the current
     * login state and time.
     */
    fun getOfferError(
        specialOffer: SpecialOffer,
        skipItems: Boolean = false,
        isRegistered: Boolean = UserPreferences.instance.isLoggedIn,
        calendar: Calendar = CalendarProvider.now()
    ): SpecialOfferError? {
        val bonusesToPay = basket.bonusesToPay
        val isPickupSelected = LocationPrefs.instance.isPickupSelected
        // Both NONE and null mean the server reported no problem.
        if (
            specialOffer.onlineOfferError != SpecialOfferError.NONE &&
            specialOffer.onlineOfferError != null
        ) return specialOffer.onlineOfferError
        if (specialOffer.isFreeItemType) {
            val freeItems = specialOffer.ids?.action?.itemsCart ?: listOf()
            if (freeItems.isEmpty()) return SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM
        }
        if (specialOffer.deliveryMethod == DeliveryMethod.PICKUP && !isPickupSelected) return SpecialOfferError.PICKUP
        if (specialOffer.deliveryMethod == DeliveryMethod.COURIER && isPickupSelected) return SpecialOfferError.DELIVERY
        if (specialOffer.authorizedUsersEnabled && !isRegistered) return SpecialOfferError.AUTHORIZED
        // Any positive bonus payment blocks offers that do not allow paying with bonuses.
        if (!specialOffer.workWithPayBonusesEnabled && bonusesToPay > 0) return SpecialOfferError.WORK_WITH_BONUSES
        if (!checkDateWork(specialOffer, calendar)) return SpecialOfferError.DATE_WORK
        if (!checkDayWork(calendar, specialOffer)) return SpecialOfferError.DAY_WORK
        if (!checkTimeWork(calendar, specialOffer)) return SpecialOfferError.TIME_WORK
        if (!isSumInRange(specialOffer)) return SpecialOfferError.SUM
        if (skipItems) return null
        if (!checkItemsInBasket(specialOffer)) return SpecialOfferError.ITEMS_IN_BASKET
        if (!checkCategoriesInBasket(specialOffer)) return SpecialOfferError.CATEGORIES_IN_BASKET
        return null
    }

    /**
     * No free items gives an error dialog. A promo with exactly one free item and an action count
     * of 1 adds a clone of that item directly when the flag allows; every other case opens the
     * chooser.
     */
    fun selectFreeItem(activity: BaseActivity, specialOffer: SpecialOffer, addIfOneItemForPromo: Boolean) {
        val freeItems = specialOffer.ids?.action?.itemsCart
        if (freeItems.isNullOrEmpty()) {
            activity.showMessageDialog(R.string.error_special_offer_promo_not_found) {}
            return
        }
        if (freeItems.size == 1 && specialOffer.countItemsForAction == 1 && specialOffer.isPromo && addIfOneItemForPromo) {
            basket.addItem(freeItems[0].clone())
            return
        }
        showItemChooser(activity, freeItems, specialOffer)
    }

    /**
     * Returns true when the offer is a free-item type, which means the free-item flow was started.
     */
    fun handleFreeItem(activity: BaseActivity, specialOffer: SpecialOffer, addIfOneItemForPromo: Boolean = true): Boolean {
        if (specialOffer.isFreeItemType) {
            selectFreeItem(activity, specialOffer, addIfOneItemForPromo)
            return true
        }
        return false
    }

    /**
     * Its own listener waits under a separate key; both keys begin with the caller key, so
     * cancelCallbacks with that key drops both. Discounts are computed for the loaded offers plus
     * those from basket.getOffers(), and applyDiscounts still skips promo offers whose code is
     * missing from the basket.
     */
    fun applyOffers(key: String, listener: ((List<SpecialOffer>) -> Unit)?) {
        val callbackKey = "${key}_applyOffers_${System.currentTimeMillis()}"
        pendingCallbacks[callbackKey] = listener
        loadSpecialOffers(key) { offers ->
            applyDiscounts(offers + basket.getOffers())
            applyOffersToFoods()
            pendingCallbacks.remove(callbackKey)?.invoke(offers)
        }
    }

    /**
     * Same loading path as loadSpecialOffers; the composite key still begins with the caller key,
     * so cancelCallbacks with that key removes it.
     */
    fun checkOffersOnline(key: String, listener: ((List<SpecialOffer>) -> Unit)?) {
        loadSpecialOffers("${key}_checkOffersOnline_${System.currentTimeMillis()}", listener)
    }

    /**
     * The checker is cancelled without any key, while only callbacks whose keys begin with this
     * key are dropped.
     */
    fun cancelCallbacks(key: String) {
        offerChecker.cancel()
        pendingCallbacks.removeKeysWithPrefix(key)
    }

    /**
     * Applications times units per action, with a missing action count taken as 1. Example: 2
     * applications with 1 unit per action allow 2 free units; plain free-item-to-choose always
     * counts as 1 application.
     */
    fun maxFreeItemCount(specialOffer: SpecialOffer): Int {
        if (!specialOffer.isFreeItemType) return 0
        val countItemsForAction = specialOffer.countItemsForAction ?: 1
        return countOfferApplications(specialOffer, basket.items) * countItemsForAction
    }

    /**
     * Maps each error to user text; NONE gives null, and the day and sum helpers may also return
     * null when the offer has no such limits.
     */
    fun errorMessage(specialOffer: SpecialOffer, error: SpecialOfferError): String? =
        when (error) {
            SpecialOfferError.PROMO_COUNT ->
                getString(R.string.error_special_offer_promo_expired)
            SpecialOfferError.FIRST_PURCHASE ->
                getString(R.string.error_special_offer_first_purchase)
            SpecialOfferError.PROMO_REUSE ->
                getString(R.string.error_special_offer_promo_reuse)
            SpecialOfferError.AUTHORIZED ->
                getString(R.string.error_special_offer_authorized)
            SpecialOfferError.WORK_WITH_BONUSES ->
                getString(R.string.error_special_offer_work_with_bonuses)
            SpecialOfferError.DATE_WORK ->
                dateErrorMessage(specialOffer)
            SpecialOfferError.DAY_WORK ->
                dayErrorMessage(specialOffer)
            SpecialOfferError.TIME_WORK ->
                String.format(
                    getString(R.string.error_special_offer_time),
                    specialOffer.timePeriod?.glued ?: ""
                )
            SpecialOfferError.SUM ->
                sumErrorMessage(specialOffer)
            SpecialOfferError.ITEMS_IN_BASKET ->
                itemsErrorMessage(specialOffer)
            SpecialOfferError.CATEGORIES_IN_BASKET ->
                categoriesErrorMessage(specialOffer)
            SpecialOfferError.PICKUP ->
                getString(R.string.error_special_offer_pickup)
            SpecialOfferError.DELIVERY ->
                getString(R.string.error_special_offer_delivery)
            SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM ->
                getString(R.string.error_special_offer_promo_not_found)
            SpecialOfferError.BIRTHDAY ->
                getString(R.string.error_special_offer_birthday)
            SpecialOfferError.NONE -> null
        }

    /**
     * Builds the description from the type sentence, then optional conditions, then the item-count
     * rule. A fixed discount is shown as a price and a percent discount as a number with %, where
     * a missing amount becomes an empty string or "0%". An offer without a type gives "".
     */
    fun describeOffer(specialOffer: SpecialOffer): String {
        val discountString = if (specialOffer.isFixedDiscountType) {
            specialOffer.discount?.formatPriceWithCurrency() ?: ""
        } else {
            "${specialOffer.discount?.formatDecimal() ?: "0"}%"
        }

        val type = specialOffer.type ?: return ""
        val template = getString(type.messageRes)
        val items = mutableListOf<String>()

        // Free Item
        val freeItemName = specialOffer.ids?.action?.itemsCart
            ?.joinToString(", ") { it.name } ?: ""

        items.add(
            when (type) {
                SpecialOfferType.FREE_ITEM_TO_CHOOSE -> {
                    String.format(template, freeItemName)
                }
                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS -> {
                    val conditionItemNames = specialOffer.ids?.condition?.itemsCart
                        ?.joinToString(", ") { it.name } ?: ""
                    String.format(template, freeItemName, conditionItemNames)
                }
                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES -> {
                    val conditionCategoryNames = specialOffer.ids?.condition?.categoriesFood
                        ?.joinToString(", ") { it.name } ?: ""
                    String.format(template, freeItemName, conditionCategoryNames)
                }
                // All Order/Items With Min Cost
                SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART -> {
                    String.format(template, discountString)
                }
                // Categories
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES -> {
                    val names = specialOffer.ids?.action?.categoriesFood
                        ?.joinToString(", ") { it.name } ?: ""
                    String.format(template, discountString, names)
                }
                // Items
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS -> {
                    String.format(template, discountString, freeItemName)
                }
                // Next Item
                SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
                SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM -> {
                    // Next-item templates take the discount, the item names and the number of
                    // items needed.
                    String.format(template, discountString, freeItemName, specialOffer.countItemsForCondition.toString())
                }
                SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
                SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                    val names = specialOffer.ids?.action?.categoriesFood
                        ?.joinToString(", ") { it.name } ?: ""
                    String.format(template, discountString, names, specialOffer.countItemsForCondition.toString())
                }
            }
        )

        // Conditions
        val conditions = mutableListOf<String>()
        if (specialOffer.authorizedUsersEnabled) {
            conditions.add(getString(R.string.info_special_offer_authorized))
        }
        if (!specialOffer.workWithPayBonusesEnabled) {
            conditions.add(getString(R.string.info_special_offer_not_work_bonuses))
        }
        dayErrorMessage(specialOffer, isError = false)?.let {
            if (it.isNotEmpty()) conditions.add(it)
        }
        specialOffer.timePeriod?.glued?.let {
            if (it.isNotEmpty()) conditions.add(String.format(getString(R.string.info_special_offer_time), it))
        }
        sumErrorMessage(specialOffer, isError = false)?.let {
            if (it.isNotEmpty()) conditions.add(it)
        }
        if (specialOffer.deliveryMethod == DeliveryMethod.PICKUP) {
            conditions.add(getString(R.string.info_special_offer_pickup))
        }
        if (specialOffer.deliveryMethod == DeliveryMethod.COURIER) {
            conditions.add(getString(R.string.info_special_offer_delivery))
        }
        // The first condition gets a leading newline and dash and the rest are joined with ";\n-",
        // so each sits on its own dashed line. Example: conditions A and B give "\n-A;\n-B".
        if (conditions.isNotEmpty()) {
            conditions[0] = "\n" + "-" + conditions[0]
            val conditionMessage = String.format(
                getString(R.string.info_special_offer_conditions),
                conditions.joinToString(";\n" + "-")
            )
            items.add("\n\n" + conditionMessage)
        }

        // Offers needing one item or none add no count text; otherwise there are three variants,
        // depending on one-item-from-conditions and on whether the offer is category-based.
        if (specialOffer.countItemsForCondition <= 1) return joinMessages(items)
        val positionsCount = getPlural(
            R.string.plurals_product_count_zero,
            specialOffer.countItemsForCondition,
            specialOffer.countItemsForCondition
        )
        if (!specialOffer.oneItemFromConditions) {
            items.add(
                "\n" +
                        String.format(getString(R.string.info_special_offer_not_one_from_condition), positionsCount)
            )
            return joinMessages(items)
        }
        if (specialOffer.fromCategories()) {
            items.add(
                "\n" +
                        String.format(
                            getString(R.string.info_special_offer_one_from_condition_from_categories),
                            specialOffer.countItemsForCondition.toString()
                        )
            )
            return joinMessages(items)
        }
        items.add(
            "\n" +
                    String.format(
                        getString(R.string.info_special_offer_one_from_condition),
                        specialOffer.countItemsForCondition.toString()
                    )
        )
        return joinMessages(items)
    }

    /**
     * Clears every basket line's offers first, so running it again replaces discounts instead of
     * stacking them.
     */
    private fun applyDiscounts(offers: List<SpecialOffer>) {
        basket.items.forEach {
            it.clearItemOffers()
        }
        val basketItems = basket.items.filterNot { it.isFreeItem }
        offers.forEach { offer ->
            if (!offer.isDiscount || (offer.isPromo && !basket.hasPromoCode(offer.promoCode))) return@forEach

            var discount = offer.discount ?: return@forEach
            val countOfferApplications = countOfferApplications(offer, basketItems)
            var offerItems = selectOfferItems(offer, basketItems)
            // For minimum-price offers with one-item-from-conditions, only as many units as there
            // are applications get the discount.
            if (offer.isMinPriceItemType && offer.oneItemFromConditions) {
                offerItems = limitCount(offerItems, countOfferApplications)
            }
            if (countOfferApplications <= 0 || offerItems.isEmpty()) return@forEach
            val type = if (offer.isFixedDiscountType) CartSpecialOfferType.DISCOUNT_FIXED else CartSpecialOfferType.DISCOUNT_PERCENT

            // The sum uses the chosen parameter cost times units and is compared with the
            // undivided discount. Example: fixed discount 300 on lines worth 250 sets
            // isForAllItems.
            val sumOfferItems = offerItems.fold(0.0) { result, item ->
                result + item.chosenParameter.cost * item.count
            }
            val isForAllItems = discount > sumOfferItems ||
                offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES
            // A fixed discount is spread evenly over units. Example: 100 with 2 applications over
            // 4 units gives 25 per unit.
            if (offer.isFixedDiscountType) {
                val itemsCount = offerItems.fold(0) { result, item ->
                    result + item.count
                }
                discount = discount * countOfferApplications / itemsCount
            }
            // offerItems may be clones, so each is matched back to the first basket line with the
            // same chosen parameter, and the discount goes on that line for the clone's unit
            // count.
            offerItems.forEach { offerItem ->
                val item = basketItems.firstOrNull { it.chosenParameter.sameWithParameter(offerItem.chosenParameter) } ?: return@forEach
                val isOldCost = isAutomaticOffer(offer, false)
                val forAll = isForAllItems && offer.isFixedDiscountType
                // When the fixed discount covers everything, each unit is discounted by its own
                // cost instead of the spread amount.
                val itemDiscount = if (forAll) offerItem.chosenParameter.cost else discount
                item.addSpecialOffers(
                    CartSpecialOffer(
                        offer.name ?: "",
                        offerItem.count,
                        itemDiscount,
                        type,
                        isOldCost,
                        offer.isNextItemType
                    )
                )
            }
        }
    }

    /**
     * Marks catalogue parameters with the automatic percent offers that pass every check except
     * basket contents, so the discount is shown before anything is added to the basket. Every
     * parameter is cleared first; foods that do not allow discounts stay cleared.
     */
    private fun applyOffersToFoods() {
        val branchData = BranchCache.get() ?: return
        val foods = branchData.getItems()
        if (foods.isEmpty()) return
        val offers = BranchCache.get()?.specialOffers
            ?.filter { it.operatingMode != OperationMode.INFORMING }
            ?.filterNot { it.isPromo }
            ?.filter { isAutomaticOffer(it, true) }
            .orEmpty()
        if (offers.isEmpty()) {
            foods.forEach { food -> food.parameters?.forEach { it.clearItemOffers() } }
            return
        }
        foods.forEach { food ->
            food.parameters?.forEach { it.clearItemOffers() }
            val discountAllowed = food.cartSettings?.discount == true
            if (!discountAllowed) return@forEach
            food.parameters?.forEach { parameter ->
                offers.forEach { offer ->
                    val discount = offer.discount ?: return@forEach
                    // Each catalogue mark is a percent discount for one unit.
                    val cartOffer = CartSpecialOffer(
                        offer.name ?: "",
                        1,
                        discount,
                        CartSpecialOfferType.DISCOUNT_PERCENT,
                        offer.automaticOldCostForItems,
                        offer.isNextItemType
                    )
                    // An order-wide percent discount goes on every discount-allowed parameter;
                    // other offers need the parameter id among the action items or the food's
                    // category among the action categories.
                    if (offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER) {
                        parameter.addSpecialOffers(cartOffer)
                        return@forEach
                    }
                    val offerItems = offer.ids?.action?.items ?: emptyList()
                    val offerCategories = offer.ids?.action?.categories ?: emptyList()
                    if (offerItems.contains(parameter.parameterId) || offerCategories.contains(food.categoryId)) {
                        parameter.addSpecialOffers(cartOffer)
                    }
                }
            }
        }
    }

    /**
     * Returns the lines with the given parameter in parameterId order; with checkDiscount set,
     * lines whose settings forbid discounts are left out.
     */
    private fun filterByParameter(items: List<CartItem>, checkDiscount: Boolean, parameterId: Int): List<CartItem> {
        val filtered = mutableListOf<CartItem>()
        items.sortedBy { it.parameterId }.forEach { item ->
            if (item.parameterId == parameterId && (!checkDiscount || item.cartSettings.discount)) {
                filtered.add(item)
            }
        }
        return filtered
    }

    /**
     * Returns the basket lines, or trimmed clones, that the offer acts on, sized to what the
     * conditions allow. Whole-order offers take every discount-allowed line, and
     * minimum-cost-in-cart offers take one unit from the first such line in parameterId order.
     * Item and category types either need every listed id (one-item-from-conditions) or pool
     * matching lines, and next-item types return one unit per completed group.
     */
    private fun selectOfferItems(offer: SpecialOffer, basketItems: List<CartItem>) : List<CartItem> {
        val basketItems = basketItems.filterNot { it.isFreeItem }
        if (basketItems.isEmpty()) return emptyList()
        if (
            offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER ||
            offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER
        ) return basketItems.filter { it.cartSettings.discount }
        if (
            offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART ||
            offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
        ) {
            val rawItems = basketItems.filter { it.cartSettings.discount }
            return limitCount(rawItems, 1)
        }
        val items = mutableListOf<CartItem>()
        var itemsCount = 0
        // With one-item-from-conditions, itemsCount holds the smallest unit count across the ids,
        // so it starts at the maximum; otherwise it is a running sum.
        if (offer.oneItemFromConditions) itemsCount = Int.MAX_VALUE

        // Only discount offers need lines that allow discounts; free-item offers accept any
        // matching line.
        val discount = offer.isDiscount
        val offerIds = offer.offerIds ?: return emptyList()
        when (offer.type) {
            // Items
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS -> {
                val offerItemIds = offerIds.items
                if (offerItemIds.isNullOrEmpty()) return emptyList()
                // Every listed item must be in the basket or nothing is selected. An id with at
                // least countItemsForCondition units adds its lines and lowers the minimum, while
                // an id with fewer units does neither.
                if (offer.oneItemFromConditions) {
                    val itemParams = mutableListOf<CartItem>()
                    offerItemIds.forEach { itemId ->
                        val filterItems = filterByParameter(basketItems, discount, itemId)
                        if (filterItems.isEmpty()) return emptyList()
                        val count = filterItems.fold(0) { result, item ->
                            result + item.count
                        }
                        if (count >= offer.countItemsForCondition) {
                            // The limit equals the lines' own total, so this keeps every unit and
                            // only sorts and clones them.
                            itemParams.addAll(limitCount(filterItems, count))
                            itemsCount = min(itemsCount, count)
                        }
                    }
                    if (itemsCount < 0) return emptyList()
                    // Rounds the minimum down to whole groups. Example: A with 5 units, B with 3,
                    // group size 2 gives min 3 and countToReturn 2, so 2 units of each item are
                    // selected; a use-once percent offer is capped at one group.
                    var countToReturn = (floor(itemsCount.toDouble() / offer.countItemsForCondition) *
                            offer.countItemsForCondition).roundToInt()
                    if (offer.isPercentDiscountType && offer.useOnlyOneTime &&
                        countToReturn > offer.countItemsForCondition
                    ) {
                        countToReturn = offer.countItemsForCondition
                    }
                    offerItemIds.forEach { itemId ->
                        val filterItems = filterByParameter(itemParams, discount, itemId)
                        if (filterItems.isNotEmpty()) {
                            items.addAll(limitCount(filterItems, countToReturn))
                        }
                    }
                    return items
                }
                // Without one-item-from-conditions, every matching line is kept and its units are
                // added to the total that the common tail below trims.
                offerItemIds.forEach { itemId ->
                    val filterItems = filterByParameter(basketItems, discount, itemId)
                    if (filterItems.isNotEmpty()) {
                        val count = filterItems.fold(0) { result, item ->
                            result + item.count
                        }
                        items.addAll(filterItems)
                        itemsCount += count
                    }
                }
            }
            // Categories
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES -> {
                val offerCategoryIds = offerIds.categories
                if (offerCategoryIds.isNullOrEmpty()) return emptyList()
                // Every listed category must hold discount-eligible units or nothing is selected;
                // the smallest category total, rounded down to whole groups, limits each category.
                // Example: categories with 4 and 7 units and group size 3 take 3 units from each.
                if (offer.oneItemFromConditions) {
                    val itemsByCategory = basketItems.sortedBy { it.parameterId }
                        .filter { if (discount) it.cartSettings.discount else true }
                        .groupBy { it.categoryId }
                    offerCategoryIds.forEach { categoryId ->
                        val categoryItems = itemsByCategory[categoryId]
                        if (categoryItems.isNullOrEmpty()) return emptyList()
                        val count = categoryItems.fold(0) { result, item ->
                            result + if (!item.cartSettings.discount && discount) 0 else item.count
                        }
                        if (count <= 0) return emptyList()
                        itemsCount = min(itemsCount, count)
                    }
                    var countToReturn = (floor(itemsCount.toDouble() / offer.countItemsForCondition) *
                            offer.countItemsForCondition).roundToInt()
                    if (offer.isPercentDiscountType && offer.useOnlyOneTime &&
                        countToReturn > offer.countItemsForCondition
                    ) {
                        countToReturn = offer.countItemsForCondition
                    }
                    offerCategoryIds.forEach { categoryId ->
                        val categoryItems = itemsByCategory[categoryId]
                        if (categoryItems.isNullOrEmpty()) return emptyList()
                        items.addAll(limitCount(categoryItems, countToReturn))
                    }
                    return items
                }
                // Pools every line in a listed category, skipping lines that forbid discounts for
                // discount offers.
                basketItems.forEach { item ->
                    if (discount && !item.cartSettings.discount) return@forEach
                    if (offerCategoryIds.any { it == item.categoryId }) {
                        items.add(item)
                        itemsCount += item.count
                    }
                }
            }
            // Next Item
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM -> {
                // Each line with at least one full group becomes a clone holding one unit per
                // completed group. Example: 5 units with group size 2 gives 2 discounted units; a
                // use-once percent offer keeps just 1.
                val offerItemIds = offerIds.items
                if (offerItemIds.isNullOrEmpty()) return emptyList()
                offerItemIds.forEach { itemId ->
                    basketItems.forEach { item ->
                        if (
                            item.parameterId == itemId &&
                            (!discount || item.cartSettings.discount) &&
                            item.count >= offer.countItemsForCondition
                        ) {
                            val count = floor(item.count.toDouble() / offer.countItemsForCondition).toInt()
                            val clone = item.clone()
                            clone.count = count
                            items.add(clone)
                        }
                    }
                }
                return if (offer.useOnlyOneTime &&
                    offer.isPercentDiscountType
                ) {
                    limitCount(items, 1)
                } else {
                    items
                }
            }
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                // Same as the item-based next-item branch, but lines are matched by category.
                val offerCategoryIds = offerIds.categories
                if (offerCategoryIds.isNullOrEmpty()) return emptyList()
                offerCategoryIds.forEach { categoryId ->
                    basketItems.forEach { item ->
                        if (
                            item.categoryId == categoryId &&
                            (!discount || item.cartSettings.discount) &&
                            item.count >= offer.countItemsForCondition
                        ) {
                            val count = floor(item.count.toDouble() / offer.countItemsForCondition).toInt()
                            val clone = item.clone()
                            clone.count = count
                            items.add(clone)
                        }
                    }
                }
                return if (offer.useOnlyOneTime &&
                    offer.isPercentDiscountType
                ) {
                    limitCount(items, 1)
                } else {
                    items
                }
            }
            else -> {}
        }
        // Common tail for pooled item and category lines. Units are rounded down to whole groups
        // and multiplied back by the group size, except for minimum-price types, where each group
        // yields one unit. Example: 7 units with group size 3 gives 6, or 2 for minimum-price.
        if (itemsCount <= 0) return emptyList()
        var countToReturn = floor(itemsCount.toDouble() / offer.countItemsForCondition).roundToInt()
        if (!offer.isMinPriceItemType) countToReturn *= offer.countItemsForCondition
        if (countToReturn <= 0) return emptyList()
        var maxCount = 1
        // Use-once percent offers cap next-item types at 1 unit and on-items types at one group; a
        // use-once minimum-price offer keeps maxCount at 1. Without use-once, every counted unit
        // is kept.
        if (offer.useOnlyOneTime) {
            if (offer.isPercentDiscountType) {
                if (offer.isNextItemType) countToReturn = 1
                if (offer.isOnItemsType && countToReturn > offer.countItemsForCondition) {
                    countToReturn = offer.countItemsForCondition
                }
            }
            if (!offer.isMinPriceItemType || countToReturn <= 0) maxCount = countToReturn
        } else {
            maxCount = countToReturn
        }
        if (items.isEmpty()) return emptyList()
        return limitCount(items, maxCount)
    }

    /**
     * Pieces are joined with single spaces; any line breaks come from the pieces themselves.
     */
    private fun joinMessages(messages: List<String>) : String {
        return messages.joinToString(" ") { it }
    }

    companion object {
        /**
         * A missing count is taken as 1. A fixed discount shows count times the per-unit amount
         * (example: 25 for 4 units gives 100), and a percent discount shows the rate. The position
         * count is added only when the line holds more units than the discount covers.
         */
        private fun buildDescription(
            name: String?,
            discount: Double?,
            count: Int?,
            isFixed: Boolean,
            itemsCount: Int
        ): String {
            val count = count ?: 1
            val positionsRes = getPlural(R.string.plurals_positions_zero, count, count)

            return buildString {
                append("${getString(R.string.sale)}: ${name ?: ""}")
                append('\n')
                if (isFixed) {
                    append("${getString(R.string.order_action_part_refund)}: ${(count * (discount ?: 0.0)).formatPriceWithCurrency()}")
                } else {
                    append("${getString(R.string.order_action_part_refund)}: ${discount?.formatDecimal() ?: 0.0}%")
                }

                // Добавляем количество позиций только если скидка применена не на все
                if (itemsCount > count) {
                    append(" ($positionsRes)")
                }
            }
        }

        // Локальные хелперы для работы с оффером корзины/истории
        fun describeCartOffer(offer: CartSpecialOffer, cartItemCount: Int): String {
            return buildDescription(
                name = offer.name,
                discount = offer.discountAmount,
                count = offer.forCount,
                isFixed = offer.type == CartSpecialOfferType.DISCOUNT_FIXED,
                itemsCount = cartItemCount
            )
        }

        /**
         * Returns null for non-discount history offers; a count that does not parse as an integer
         * becomes 1 inside buildDescription.
         */
        fun describe(offer: HistorySpecialOffer, itemsCount: Int): String? {
            val isDiscount = SpecialOfferTypeParser.isDiscount(offer.type)
            if (!isDiscount) return null

            return buildDescription(
                name = offer.name,
                discount = offer.discount?.amount,
                count = offer.discount?.count?.toIntOrNull(),
                isFixed = offer.discount?.type == HistoryDiscountType.FIXED,
                itemsCount = itemsCount
            )
        }

        /**
         * Finds the server offer with the same id and returns null when its terms no longer match
         * the local one: reuse withdrawn, different promo code, login now required for a user who
         * is not logged in, first-purchase now required, not started yet or already expired, or a
         * changed delivery method, days, time period, type or birthday rule. On a match it copies
         * the local offer's online parameters onto the server offer and returns it.
         */
        fun findServerOffer(offer: SpecialOffer, serverOffers: List<SpecialOffer>): SpecialOffer? {
            val serverOffer = serverOffers.firstOrNull { it.id == offer.id } ?: return null
            if (offer.reuse && !serverOffer.reuse) return null
            if (offer.promoCode != serverOffer.promoCode) return null
            if (!offer.authorizedUsersEnabled && serverOffer.authorizedUsersEnabled && !UserPreferences.instance.isLoggedIn) return null
            if (!offer.firstPurchaseEnabled && serverOffer.firstPurchaseEnabled) return null
            if (serverOffer.dateAvailable?.time?.let { it > System.currentTimeMillis() } == true) return null
            if (serverOffer.dateExpiration?.time?.let { it < System.currentTimeMillis() } == true) return null
            if (offer.deliveryMethod != serverOffer.deliveryMethod) return null
            if (offer.daysOfWeek != serverOffer.daysOfWeek) return null
            if (offer.timePeriod != serverOffer.timePeriod) return null
            if (offer.type != serverOffer.type) return null
            if (offer.useOnlyBirthday != serverOffer.useOnlyBirthday) return null

            serverOffer.setOnlineParameters(offer)
            return serverOffer
        }

        /**
         * True when any cached offer has no acceptable match in the new data; an empty cached or
         * new list gives false. Each successful match also copies online parameters onto the
         * matching new offer as a side effect.
         */
        fun hasRemovedOffers(branchData: BranchDataResponse) : Boolean {
            val currentOffers = BranchCache.get()?.specialOffers.orEmpty()
            if (currentOffers.isEmpty()) return false
            val newOffers = branchData.specialOffers.orEmpty()
            if (newOffers.isEmpty()) return false

            var hasRemovedOffers = false
            currentOffers.forEach {
                if (findServerOffer(it, newOffers) == null) {
                    hasRemovedOffers = true
                }
            }
            return hasRemovedOffers
        }
    }
}
