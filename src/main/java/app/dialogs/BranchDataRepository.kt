/*
 * Loads branch data through the controller and hands the result to a caller callback stored under
 * a string key. On success, the response's special offers are linked to its own items and
 * categories. The response is then cached, and the offer manager checks and applies offers for the
 * same key. After that, the menu is built with favorites, the cart is filtered against it, and the
 * callback receives the enriched response. The callbacks map is the shared state: each completion
 * path removes the key's entry first, so a result reaches a callback at most once, and none after
 * cancelRequest.
 */
package app.dialogs

import api.request.BranchDataCommand
import app.basket.CartManager
import app.cart.restore.CartFilter
import app.order.SpecialOfferManager
import app.session.FoodSoulController
import cache.BranchCache
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.MenuFood
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import favorites.FavoriteRepository
import menu2.MenuBuilder
import network.RequestBuilder
import network.RequestBuilderImpl

class BranchDataRepository(
    private val foodSoulController: FoodSoulController,
    private val specialOfferManager: SpecialOfferManager,
    private val basket: CartManager,
    private val favoriteRepository: FavoriteRepository,
) {

    /**
     * Pending callback per caller key; an entry lives from loadBranchData until success, error or
     * cancelRequest removes it.
     */
    private val callbacks: MutableMap<String, RequestBuilderImpl<BranchDataResponse>> = mutableMapOf()

    /**
     * Removing the entry makes any later success or error for this key a no-op; offer manager
     * callbacks under the same key are cancelled too.
     */
    fun cancelRequest(key: String) {
        callbacks.remove(key)
        specialOfferManager.cancelCallbacks(key)
    }

    fun loadBranchData(
        callback: RequestBuilderImpl<BranchDataResponse>,
        key: String,
        loadCache: Boolean = true
    ) {
        val command = BranchDataCommand()
        // onConfirm runs before the request starts and is paired with onCancel on both the success
        // and error paths, but only while the callback is still registered.
        callback.inputCallbacks?.onConfirm()

        val requestBuilder: RequestBuilder<BranchDataResponse> = RequestBuilderImpl()
        requestBuilder.setLoadCache(loadCache)
        // If the key was already cancelled, remove returns null and the error is dropped silently.
        requestBuilder.setErrorHandler { e: Throwable ->
            val cb = callbacks.remove(key)
            cb?.let {
                it.onError(e)
                it.inputCallbacks?.onCancel()
            }
        }
        requestBuilder.setSuccessHandler { response: BranchDataResponse ->
            applyOffers(response, response.specialOffers)

            // проставляем данные в BranchCache
            BranchCache.store(response)

            // Offers are checked online and applied before the menu is built, so the menu and cart
            // filtering run only after both steps call back.
            specialOfferManager.checkOffersOnline(key) {
                specialOfferManager.applyOffers(key) {
                    val cb = callbacks.remove(key)
                    cb?.let {
                        // The menu is built only if the callback is still registered, which skips
                        // the work for cancelled requests.
                        val menuFood: MenuFood = MenuBuilder.buildMenu(response, favoriteRepository.getFavorites())
                        CartFilter.filterCart(menuFood.categories, basket.items)
                        response.menuFood = menuFood
                        it.onSuccess(response)
                        it.inputCallbacks?.onCancel()
                    }
                }
            }
        }

        // Registration happens before load starts, so a handler that fires at once still finds the
        // entry; a second load under the same key replaces the earlier callback.
        callbacks[key] = callback
        foodSoulController.load(command, requestBuilder, loadCache)
    }

    companion object OfferHelper {

        private fun findParameter(
            itemId: Int,
            branchDataResponse: BranchDataResponse
        ): Pair<Food, FoodParameter>? {
            // The first food with a parameter whose parameterId matches wins; null if none
            // matches.
            branchDataResponse.getItems(false)?.forEach { food ->
                val param = food.parameters?.find { it.parameterId == itemId }
                if (param != null) return Pair(food, param)
            }
            return null
        }

        private fun buildFreeItems(
            idsItems: List<Int>,
            offer: SpecialOffer,
            branchDataResponse: BranchDataResponse
        ): List<CartItem> {
            // Ids with no matching parameter are dropped, e.g. ids [3, 99] with only 3 present
            // give one free CartItem tagged with the offer id.
            return idsItems.mapNotNull { itemId ->
                findParameter(itemId, branchDataResponse)?.let { (food, param) ->
                    CartItem(food, param).apply {
                        this.isFreeItem = true
                        this.offerId = offer.id
                    }
                }
            }
        }

        fun applyOffers(
            branchDataResponse: BranchDataResponse,
            specialOffers: List<SpecialOffer>?
        ) {
            // Mutates the offers in place; a null offer list leaves everything untouched, and
            // empty id lists keep their previous derived values.
            specialOffers?.forEach { offer ->

                offer.ids?.action?.let { action ->
                    if (!action.items.isNullOrEmpty()) {
                        action.itemsCart = buildFreeItems(action.items, offer, branchDataResponse)
                    }

                    if (!action.categories.isNullOrEmpty()) {
                        // Each category id is converted with toInt() and matched by id; ids with
                        // no category are skipped.
                        action.categoriesFood =
                            action.categories.mapNotNull { id ->
                                branchDataResponse.categories?.firstOrNull { it.id == id.toInt() }
                            }
                    }
                }

                offer.ids?.condition?.let { condition ->
                    if (!condition.items.isNullOrEmpty()) {
                        condition.itemsCart = buildFreeItems(condition.items, offer, branchDataResponse)
                    }

                    if (!condition.categories.isNullOrEmpty()) {
                        condition.categoriesFood =
                            condition.categories.mapNotNull { id ->
                                branchDataResponse.categories?.firstOrNull { it.id == id.toInt() }
                            }
                    }
                }
            }
        }
    }
}
