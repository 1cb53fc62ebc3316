/*
 * Holds the basket's lines and the special offers attached to it, and tells registered listeners
 * when either changes. Each mutating method edits the items or offer lists in place and then calls
 * scheduleNotify, which merges a burst of edits into one onUpdate call on the main thread 50 ms
 * after the last edit. validateItems and checkBasketChanges check lines against fresh branch data,
 * replacing changed lines and dropping unavailable ones. checkFreeItems drops free lines whose
 * offer is gone or over its limit. removeItem and resetIfEmpty call clear(), which empties items
 * and all three offer lists together, when no paid line is left.
 */
package app.basket

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.android.ext.ResourceUtils
import app.android.ext.showMessageDialog
import app.cart.restore.CartOrderMapper
import app.order.SpecialOfferChecker
import app.order.SpecialOfferManager
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import dialog.addOkButton
import java.io.Serializable
import ru.foodsoul.c7802.R

class CartManager : Serializable {

    /**
     * Public and mutable, so edits made straight through this list skip scheduleNotify.
     */
    val items: MutableList<CartItem> = mutableListOf()

    /**
     * Filled by setOffers and pruned by removeInvisibleOffers; allOffers reads it together with
     * the working promo offers.
     */
    private val offers = mutableListOf<SpecialOffer>()
    /**
     * Unique by id, because addPromoOffer ignores repeats; the offerPromoWork flag set by
     * updateOfferPromoWork decides whether getOffers() returns an entry.
     */
    val promoOffers = mutableListOf<SpecialOffer>()
    val filteredOffers = mutableListOf<SpecialOffer>()

    /**
     * Bound to the main looper, so onUpdate runs on the main thread whichever thread caused the
     * change.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val notifyTask = Runnable { notifyListeners() }

    /**
     * clear() does not reset this value.
     */
    var bonusesToPay = 0.0
        private set

    private val updateListeners = mutableListOf<UpdateListener>()

    /**
     * Also true for an empty list, because all() on no elements returns true.
     */
    private fun allItemsFree(): Boolean = items.all { it.isFreeItem }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler. Three edits 10 ms
     * apart therefore give a single notifyListeners call, 50 ms after the third edit.
     */
    private fun scheduleNotify() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(notifyTask, 50)
    }

    private fun notifyListeners() {
        for (listener in updateListeners) {
            listener.onUpdate()
        }
    }

    /**
     * Keeps only offers whose isItVisible() is true and reports a change by comparing sizes. For
     * example, 5 offers with 2 hidden leave 3 and return true.
     */
    private fun removeInvisibleOffers(): Boolean {
        val modified = offers.mapNotNull { offer ->
            val offerIsVisible = if (!offer.isItVisible()) null else offer
            if (offerIsVisible == null) return@mapNotNull null
            offer
        }
        val changed = modified.size != offers.size
        offers.clear()
        offers.addAll(modified)
        return changed
    }

    /**
     * Reached from setFood for parameters with modifiers; quantities always add up here. Merging
     * is capped at 99, so 95 plus 7 gives 99. A zero parameterCount returns before anything
     * changes, including the food itself.
     */
    private fun addFoodFromParameters(food: Food) {
        if (food.parameterCount == 0) return
        val existing = findByParameter(food)
        if (existing != null) {
            val count = existing.count
            existing.count = if (count + food.parameterCount <= 99) {
                count + food.parameterCount
            } else {
                99
            }
        } else {
            // A new line gets its creation time and a fresh copy of the chosen parameter's special
            // offers.
            val product = CartItem(food, food.chosenParameter, food.parameterCount)
            product.timestampCreate = System.currentTimeMillis()
            product.clearItemOffers()
            for (offer in food.chosenParameter.specialOffers) {
                product.addSpecialOffers(offer)
            }
            items.add(product)
        }
        // Resetting the food's count stops the same selection from being added again on the next
        // call.
        food.clearParameterCount()
        scheduleNotify()
    }

    /**
     * Scheduling happens even when clear() already did; the debounce merges the two.
     */
    private fun resetIfEmpty() {
        if (items.isEmpty() || allItemsFree()) {
            clear()
        }
        scheduleNotify()
    }

    private fun findClone(cart: CartItem): CartItem? {
        for (n in items) {
            if (cart.isClone(n)) return n
        }
        return null
    }

    /**
     * Free lines are skipped, so a gift with the same parameter never takes on paid quantity.
     */
    private fun findByParameter(food: Food): CartItem? {
        return items.find { n -> !n.isFreeItem && food.chosenParameter.sameWithParameter(n.chosenParameter) }
    }

    /** Инкремент по diffId. */
    fun incrementByDiffId(item: CartItem) {
        // Free lines cannot be incremented.
        if (item.isFreeItem) return
        val target = items.find { it.diffId == item.diffId } ?: return
        target.incCount()
        scheduleNotify()
    }

    /** Удаление по diffId. */
    fun removeByDiffId(item: CartItem) {
        val target = items.find { it.diffId == item.diffId } ?: return
        removeItem(target)
        resetIfEmpty()
    }

    /**
     * Only the lines are replaced; offer lists stay as they are.
     */
    fun restoreCart(basketCache: BasketCache) {
        items.clear()
        items.addAll(basketCache.items)
        scheduleNotify()
    }

    fun addUpdateListener(updateListener: UpdateListener) {
        if (updateListeners.contains(updateListener)) return
        updateListeners.add(updateListener)
    }

    fun removeUpdateListener(updateListener: UpdateListener) {
        updateListeners.remove(updateListener)
    }

    /**
     * Each line is looked up in branchData.getItems(!isFreeItem), so paid and free lines are
     * searched with opposite flags. The first food whose parameters contain the line's parameterId
     * wins. When the data is not from cache, a differing rebuilt copy replaces the line through
     * iterator.set and shows a dialog for each such line. A replacement alone does not make the
     * method return true.
     */
    fun validateItems(context: Context, branchData: BranchDataResponse): Boolean {
        var itemsModified = false
        val iterator = items.listIterator()
        while (iterator.hasNext()) {
            val cartItem = iterator.next()
            // Inside the loop this local shadows the basket's items field.
            val items: List<Food>? = branchData.getItems(!cartItem.isFreeItem)
            val actualFood = items?.firstNotNullOfOrNull { food ->
                val params = food.parameters ?: return@firstNotNullOfOrNull null
                val actualParam = params.find { it.parameterId == cartItem.parameterId }
                if (actualParam != null) {
                    food.clone().apply {
                        chosenParameter = actualParam.cloneDeep()
                        if (!branchData.isCache) {
                            val cartItemCopy = CartOrderMapper.copyCartItem(
                                cartItem,
                                this,
                                cartItem.count,
                                branchData
                            )
                            if (cartItemCopy != null && !CartOrderMapper.isSameItem(cartItem, cartItemCopy)) {
                                // ListIterator.set keeps the iterator's position, so a later
                                // iterator.remove drops this replacement.
                                iterator.set(cartItemCopy)
                                context.showMessageDialog(R.string.one_or_more_items_are_changed) {
                                    addOkButton { }
                                }
                            }
                        }
                    }
                } else {
                    null
                }
            }
            // && binds tighter than ||, so an unpublished food removes only paid lines; free lines
            // stay.
            if (actualFood == null || !actualFood.isPublished && !cartItem.isFreeItem) {
                removeOfferForItem(cartItem)
                iterator.remove()
                itemsModified = true
            } else {
                // The old line's modifiers are checked against the fresh parameter; any that
                // hasInvalidModifiers rejects cause the line to be removed.
                val availableModifiers = cartItem.chosenParameter.categoryModifiers
                    ?.flatMap { it.modifiers ?: emptyList() }
                if (CartOrderMapper.hasInvalidModifiers(actualFood.chosenParameter, availableModifiers)) {
                    removeOfferForItem(cartItem)
                    iterator.remove()
                    itemsModified = true
                }
            }
        }
        if (itemsModified) {
            scheduleNotify()
        }

        return itemsModified
    }

    /**
     * An offer counts as working only when an offer with the same id is in the given list; all
     * others are switched off.
     */
    fun updateOfferPromoWork(workPromoOffers: List<SpecialOffer>) {
        promoOffers.forEach { offer ->
            offer.offerPromoWork = workPromoOffers.any { it.id == offer.id }
        }
    }

    /**
     * Keeps free-item offers that are visible, are automatic or have an entered promo code, and
     * for which isFreeItemAvailable returns false.
     */
    fun updateFreeItemOffers(offerManager: SpecialOfferManager, offers: List<SpecialOffer>) {
        filteredOffers.clear()
        filteredOffers.addAll(offers
            .filter { offer ->
                val isVisible = offer.isFreeItemType && offer.isItVisible()
                val hasPromo = offer.isAutomatic || hasPromoCode(offer.promoCode)
                isVisible && hasPromo && !offerManager.isFreeItemAvailable(offer)
            })
    }

    /**
     * Both checks always run, because neither call sits in a short-circuit condition. A line
     * changed inside validateItems can raise its own dialog besides this one.
     */
    fun checkBasketChanges(context: Context, branchData: BranchDataResponse): Boolean {
        var basketChanged = false
        if (validateItems(context, branchData)) {
            context.showMessageDialog(R.string.basket_items_changed) {
                addOkButton { }
            }
            basketChanged = true
        }
        if (removeInvisibleOffers()) {
            basketChanged = true
        }
        if (basketChanged) {
            scheduleNotify()
        }
        return basketChanged
    }

    /**
     * With no modifiers, an existing paid line for the parameter is replaced or summed. For a
     * count of 2 and a parameterCount of 3, the result is 5 with withSummation, otherwise 3. This
     * path has no 99 cap.
     */
    fun setFood(food: Food?, withSummation: Boolean = false) {
        if (food == null) return
        if (food.isChosenParameterWithModifiers) {
            addFoodFromParameters(food)
            return
        }
        val product = items.firstOrNull {
            food.chosenParameter.sameWithParameter(it.chosenParameter) && !it.isFreeItem
        }
        val parameterCount = food.parameterCount
        if (product == null) {
            val cartItem = CartItem(food, food.chosenParameter, parameterCount)
            cartItem.timestampCreate = System.currentTimeMillis()
            cartItem.clearItemOffers()
            for (offer in food.chosenParameter.specialOffers) {
                cartItem.addSpecialOffers(offer)
            }
            items.add(cartItem)
        } else if (parameterCount == 0) {
            // items.remove is called directly, so removeItem's empty-basket check does not run.
            items.remove(product)
        } else {
            if (withSummation) {
                product.count += parameterCount
            } else {
                product.count = parameterCount
            }
        }
        scheduleNotify()
    }

    /**
     * The incoming count is added to the first clone found; otherwise the item itself becomes a
     * new line.
     */
    fun addItem(item: CartItem) {
        item.timestampCreate = System.currentTimeMillis()
        val existing = findClone(item)
        if (existing == null) {
            items.add(item)
        } else {
            existing.count += item.count
        }
        scheduleNotify()
    }

    /**
     * Only plain lines match: same parameterId, no modifiers and not free. A count that reaches
     * zero goes through removeItem.
     */
    fun decrementByParameter(parameterId: Int) {
        val product = items.firstOrNull { item ->
            item.parameterId == parameterId && item.chosenParameter.modifiersCount == 0 && !item.isFreeItem
        }
        if (product == null) {
            return
        }
        product.decCount()
        if (product.count <= 0) {
            removeItem(product)
        }
        scheduleNotify()
    }

    /**
     * Uses the same match as decrementByParameter and returns 0 when no line fits.
     */
    fun countByParameter(parameterId: Int): Int {
        val product = items.firstOrNull { item ->
            item.parameterId == parameterId && item.chosenParameter.modifiersCount == 0 && !item.isFreeItem
        } ?: return 0

        return if (product.isFreeItem) 0 else product.count
    }

    /**
     * Reaching zero goes through removeItem; otherwise resetIfEmpty clears the basket if only free
     * lines remain.
     */
    fun decrementItem(item: CartItem) {
        val target = items.firstOrNull { it.diffId == item.diffId } ?: return
        target.decCount()
        if (target.count <= 0) {
            removeItem(target)
            return
        }
        resetIfEmpty()
    }

    /**
     * Clearing also empties every offer list, so a basket left with only gifts ends up fully
     * empty.
     */
    fun removeItem(item: CartItem) {
        items.remove(item)
        if (items.isEmpty() || allItemsFree()){
            clear()
        }
        scheduleNotify()
    }

    /**
     * Non-promo offers and offers with an id already present are ignored.
     */
    fun addPromoOffer(offer: SpecialOffer) {
        if (!offer.isPromo) return

        val isPresent = promoOffers.any { offer.id == it.id }
        if (isPresent) return

        promoOffers.add(offer)
        scheduleNotify()
    }

    /**
     * A false notifyChange lets the caller update the value without waking listeners.
     */
    fun setBonusesToPay(bonusesToPay: Double, notifyChange: Boolean) {
        this.bonusesToPay = bonusesToPay
        if(notifyChange) scheduleNotify()
    }

    /**
     * Listeners are not notified here.
     */
    fun setOffers(offers: List<SpecialOffer>) {
        this.offers.clear()
        this.offers.addAll(offers)
    }

    /**
     * With false the live promoOffers list itself is returned, not a copy.
     */
    fun getOffers(onlyWork: Boolean = true): List<SpecialOffer> {
        return if (onlyWork) {
            promoOffers.filter { it.offerPromoWork }
        } else {
            promoOffers
        }
    }

    /**
     * The comparison ignores case, so "abc" matches "ABC".
     */
    fun hasPromoCode(promoCode: String?): Boolean {
        if (promoCode == null) return false
        if (promoOffers.isEmpty()) return false
        return promoOffers.any { promoCode.equals(it.promoCode, true) }
    }

    /**
     * Recomputed on every read as a new list.
     */
    val allOffers: List<SpecialOffer>
        get() = offers + getOffers()

    /**
     * Removes only the first promo offer whose itemsActionIds contain the line's parameter, and
     * schedules nothing itself.
     */
    fun removeOfferForItem(cartItem: CartItem) {
        val removableOffer = promoOffers.firstOrNull {
            cartItem.parameterId in it.itemsActionIds
        } ?: return
        promoOffers.remove(removableOffer)
    }

    /** Replaces the promo offer [offer] with [actual], its fresh copy from the shop API. */
    fun updateOffer(offer: SpecialOffer, actual: SpecialOffer) {
        // The stored entry passes its online parameters to actual before being swapped at the same
        // index; an unknown id is ignored.
        val index = promoOffers.indexOfFirst { it.id == offer.id }
        if (index < 0) return
        actual.setOnlineParameters(promoOffers[index])
        promoOffers[index] = actual
        scheduleNotify()
    }

    fun removeOffer(offer: SpecialOffer) {
        // Drops every promo offer with the same id; listeners are notified only when something was
        // removed.
        if (promoOffers.removeAll(OfferIdPredicate(offer))) {
            scheduleNotify()
        }
    }

    val isEmpty: Boolean
        get() = items.isEmpty()

    /**
     * Free lines are included in the sum.
     */
    fun totalCount() = items.sumOf { it.count }

    /**
     * With afterSendOffer, the first-purchase flags in SpecialOfferChecker.OfferFlags are set to
     * not allowed and checked.
     */
    fun clear(afterSendOffer: Boolean = false) {
        items.clear()
        offers.clear()
        promoOffers.clear()
        filteredOffers.clear()

        if (afterSendOffer) {
            SpecialOfferChecker.OfferFlags.apply {
                setFirstPurchaseAllowed(false)
                setFirstPurchaseChecked(true)
            }
        }
        scheduleNotify()
    }

    fun toCache(): BasketCache {
        // toList copies the list, but the CartItem objects are the same instances as in the
        // basket.
        return BasketCache(items.toList())
    }

    /**
     * allOffers includes only working promo offers, so a free line tied to a non-working promo is
     * removed as inactive.
     */
    fun checkFreeItems(context: Context, offerManager: SpecialOfferManager) {
        val freeItemsOffers = allOffers.filter { offer -> offer.isFreeItemType }
        val cartFreeItems = items.filter { item -> item.isFreeItem }

        if (freeItemsOffers.isEmpty() && cartFreeItems.isEmpty()) {
            return
        }

        val iterator = items.iterator()

        while (iterator.hasNext()) {
            val cartItem = iterator.next()
            if (!cartItem.isFreeItem) {
                continue
            }
            val freeItemOffer = freeItemsOffers.find { it.id == cartItem.offerId }
            if (freeItemOffer == null) {
                // акция больше не активна
                iterator.remove()
                scheduleNotify()
                Toast.makeText(context, ResourceUtils.getString(R.string.basket_items_changed), Toast.LENGTH_SHORT).show()
                continue
            }
            val actualCanAdd = offerManager.maxFreeItemCount(freeItemOffer)
            // в корзине не должно быть больше, чем разрешено
            val usedCount = items
                .filter { it.offerId == freeItemOffer.id }
                .sumOf { it.count }
            if (usedCount > actualCanAdd) {
                iterator.remove()
                scheduleNotify()
            }
        }
    }

    /** Puts [item] in place of the line with the same diffId (a line changed on the modifiers screen). */
    fun replaceItem(item: CartItem) {
        val index = items.indexOfFirst { it.diffId == item.diffId }
        if (index < 0) return
        items[index] = item
        scheduleNotify()
    }

    /**
     * Gets no arguments, so listeners re-read the cart's state.
     */
    interface UpdateListener {
        fun onUpdate()
    }

    /**
     * Matches offers by id; removeOffer passes it to removeAll.
     */
    private class OfferIdPredicate(private val offer: SpecialOffer) : (SpecialOffer) -> Boolean {
        override fun invoke(it: SpecialOffer): Boolean = it.id == offer.id
    }
}
