/*
 * Rebuilds cart items from a past order against the current branch menu, and checks or copies
 * modifier selections. toCartItems passes each order item to findCartItem, which takes the first
 * published food holding the ordered parameter and clones that parameter. It then writes the
 * order's modifier counts into the clone. The item is dropped when the original parameter's
 * modifier limits reject the order, or when any offer on it is a free-item offer. findFood,
 * isSameItem and copyCartItem are separate helpers for matching and rebuilding items against a
 * response.
 */
package app.cart.restore

import app.order.ModifierLimits
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.history.CartOrder
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.data.dto.specialOffers.SpecialOfferTypeParser
import com.foodsoul.data.ws.response.BranchDataResponse

object CartOrderMapper {

    /**
     * Items that cannot be restored are skipped rather than failing the whole order, so the result
     * may be shorter than the order, or empty.
     */
    fun toCartItems(cartOrder: CartOrder, response: BranchDataResponse): List<CartItem> =
        cartOrder.items
            .mapNotNull { findCartItem(it, response) }

    private fun findCartItem(item: CartOrderItem, response: BranchDataResponse): CartItem? {
        // A response without items restores nothing.
        val foods = response.getItems() ?: return null

        // The first published food holding the ordered parameter decides the result
        for (food in foods) {
            if (!food.isPublished)
                continue

            val parameter = food.parameters
                ?.find { parameter -> parameter.parameterId == item.id }
                ?: continue

            // Counts are written into the clone rather than into the parameter taken from the
            // response.
            val restoredParameter = parameter.clone()
            restoreModifierCounts(item.modifiers, restoredParameter)

            // Validation runs against the original parameter, not the restored copy
            if (hasInvalidModifiers(parameter, item.modifiers))
                return null

            // Items ordered under any free-item offer are not restored, even when their modifiers
            // pass the checks.
            if (item.offers?.any { SpecialOfferTypeParser.isFreeItem(it.type) } == true)
                return null

            return CartItem(food, restoredParameter, item.count)
        }

        return null
    }

    private fun restoreModifierCounts(
        modifiersFromOrder: List<Modifier>?,
        foodParameter: FoodParameter
    ) {
        if (modifiersFromOrder == null)
            return

        // Groups with no modifier list add nothing, and a parameter with no categories leaves
        // nothing to restore.
        val itemModifiersFromCategory = foodParameter.categoryModifiers
            ?.flatMap { it.modifiers.orEmpty() }
            ?: return

        for (itemModifierFromCategory in itemModifiersFromCategory) {
            restoreModifierCount(modifiersFromOrder, itemModifierFromCategory)
        }
    }

    private fun restoreModifierCount(
        modifiersFromOrder: List<Modifier>,
        itemModifierFromCategory: Modifier
    ) {
        // An order modifier matches by id or by sameWithModifier, and only the first match is
        // used. Category modifiers with no match keep their current foodCount.
        val itemModifier = modifiersFromOrder
            .firstOrNull { modifierFromOrder ->
                modifierFromOrder.id == itemModifierFromCategory.id
                        || modifierFromOrder.sameWithModifier(itemModifierFromCategory)
            }

        itemModifier?.let { itemModifierFromCategory.foodCount = it.count }
    }

    /**
     * Returns true as soon as one category fails its limits. For each category it sums the order
     * counts of the category's modifiers, matched as in restoreModifierCount.
     */
    fun hasInvalidModifiers(
        foodParameter: FoodParameter,
        cartItemModifiers: List<Modifier>?
    ): Boolean {
        val categoryModifiers = foodParameter.categoryModifiers
            ?: return false

        for (categoryModifier in categoryModifiers) {
            val totalCount = categoryModifier.modifiers
                ?.sumOf { itemModifierFromCategory ->
                    cartItemModifiers
                        ?.firstOrNull { itemModifierFromOrder ->
                            itemModifierFromOrder.id == itemModifierFromCategory.id
                                    || itemModifierFromOrder.sameWithModifier(itemModifierFromCategory)
                        }
                        ?.count ?: 0
                }
                ?: 0

            val categoryCount = ModifierLimits.getMaxCount(categoryModifier)

            val isModifierCategoryDeleted = categoryModifier.minimumCount == 0
                    && categoryModifier.maximumCount == 0

            // A category passes when its minimum and maximum are both 0, when it is optional and
            // nothing was chosen, or when the total lies between minimumCount and the
            // ModifierLimits maximum. Example: a required category with minimum 1 and maximum 2
            // fails at a total of 3, and also fails at 0 because being required rules out the
            // empty case.
            val isValid = isModifierCategoryDeleted
                    || (!categoryModifier.isRequired && totalCount == 0)
                    || ((!categoryModifier.isRequired || totalCount != 0)
                    && (categoryCount >= totalCount)
                    && (categoryModifier.minimumCount <= totalCount))

            if (!isValid)
                return true
        }

        return false
    }

    /**
     * Returns the first food in the response, published or not, that has a parameter with the
     * item's parameterId. A null item or response gives null.
     */
    fun findFood(item: CartItem?, response: BranchDataResponse?): Food? {
        if (item == null) return null
        return response?.getItems()?.firstNotNullOfOrNull { food ->
            food.parameters?.firstOrNull { parameter ->
                parameter.parameterId == item.parameterId
            }?.let { food }
        }
    }

    fun isSameItem(cart: CartItem, actualCartItem: CartItem): Boolean {
        val cartHash = cart.hashWithOfferId(false, false)
        val actualHash = actualCartItem.hashWithOfferId(false, false)
        println("$cartHash != $actualHash")
        return cartHash == actualHash
    }

    fun copyCartItem(
        cart: CartItem,
        food: Food,
        parametersCount: Int,
        response: BranchDataResponse
    ): CartItem {
        // Counts are copied only when the response has modifiers, and only after the binder has
        // linked the modifier groups into the food.
        val binder = ModifiersBinder()
        response.modifiers?.let {
            binder.linkModifierGroups(food, it, binder.indexModifiersById(it))
            cart.chosenParameter.categoryModifiers?.forEach { categoryModifier ->
                categoryModifier.modifiers?.forEach { itemModifier ->
                    if (itemModifier.count > 0)
                        // Only positive counts are copied, matched first by category id and then
                        // by modifier id. Modifiers missing from the food are skipped.
                        food.chosenParameter.categoryModifiers
                            ?.find { it.id == categoryModifier.id }
                            ?.modifiers
                            ?.find { it.id == itemModifier.id }
                            ?.foodCount = itemModifier.count
                }
            }
        }
        // The new item uses the food's chosen parameter and the given count. The free flag, offer
        // id and creation time carry over from the old item.
        val newItem = CartItem(food, food.chosenParameter, parametersCount)
        newItem.isFreeItem = cart.isFreeItem
        newItem.offerId = cart.offerId
        newItem.timestampCreate = cart.timestampCreate
        return newItem
    }
}
