/*
 * Prunes a restored cart against the current menu. filterCart gathers the foods from the
 * categories through FoodCollector, checks each cart item against every food, and removes the item
 * from the caller's mutable list when any check fails. The checks also write into the menu foods
 * (chosen parameter position, parameter count) and into kept cart items (cart settings), so both
 * sides are changed in place. Parameter counts are cleared once before the cart is walked, so
 * counts from an earlier pass are not carried over.
 */
package app.cart.restore

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food

object CartFilter {
    private fun clearParameterCounts(foods: List<Food>) {
        for (food in foods) {
            food.clearParameterCount()
        }
    }

    /**
     * Returns true when none of the food's parameters carries the cart item's parameterId, so only
     * foods offering that parameter can reject an item. parameters must be non-null here or the !!
     * throws.
     */
    private fun matchesCartItem(food: Food, cartItem: CartItem): Boolean {
        for (parameter in food.parameters!!) {
            if (parameter.parameterId == cartItem.parameterId) {
                // Find parameter index by parameterId
                val parameterPosition = food.parameters!!.indexOfFirst { it.parameterId == cartItem.parameterId }
                if (parameterPosition != -1) {
                    food.chosenParameterPosition = parameterPosition

                    // Get modifiers from current food menu
                    val foodModifiers = food.chosenParameter.categoryModifiers
                        ?.mapNotNull { it.modifiers }
                        ?.flatten()
                        ?: emptyList()

                    // Get modifiers from cartItem
                    val cartModifiers = cartItem.chosenParameter.categoryModifiers
                        ?.mapNotNull { it.modifiers }
                        ?.flatten()
                        ?: emptyList()

                    // Check if all chosen cart modifiers exist in current food menu
                    val hasAllModifiers = cartModifiers
                        .filter { it.count != 0 }
                        .all { requiredModifier ->
                            foodModifiers.any { menuModifier ->
                                menuModifier.id == requiredModifier.id
                            }
                        }

                    // Cart modifiers with count 0 are ignored. For example, cart ids 5 (count 2)
                    // and 7 (count 0) against menu id 5 pass, but a missing 5 fails.
                    if (!hasAllModifiers) {
                        return false
                    }

                    // If the food has no modifiers, take the count from the paid cart item (free lines leave it)
                    if (foodModifiers.isEmpty() && !cartItem.isFreeItem) {
                        // This assigns rather than adds, so when several paid items share this
                        // parameter the last one's count remains.
                        food.parameterCount = cartItem.count
                    }

                    // A kept item takes the menu food's current cart settings; when those are
                    // null, the item keeps its own.
                    food.cartSettings?.let { settings ->
                        cartItem.cartSettings = settings
                    }
                }
            }
        }
        return true
    }

    private fun filterCartItems(foods: List<Food>, cartItems: MutableList<CartItem>) {
        clearParameterCounts(foods)
        val iterator = cartItems.iterator()
        while (iterator.hasNext()) {
            val cartItem = iterator.next()
            // An item survives only if every food returns true; one rejecting food is enough for
            // the iterator to remove it.
            val matches = foods.all { matchesCartItem(it, cartItem) }

            if (!matches) {
                iterator.remove()
            }
        }
    }

    fun filterCart(categories: List<CategoryFood>, cartItems: MutableList<CartItem>) {
        val foods = FoodCollector.collectFoods(categories)
        if (foods.isEmpty()) return
        filterCartItems(foods, cartItems)
    }
}
