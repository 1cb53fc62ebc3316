package app.cart.restore

import app.network.ApiFactory
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CartSettings
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.history.CartOrder
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.data.dto.history.HistorySpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A past order put back into the basket, and the kept basket checked against a reloaded menu. */
@RunWith(RobolectricTestRunner::class)
class CartOrderMapperTest {

    /** Pizza (parameter 1, extras 7 and 8, at most 2), cola (2), a hidden food (3), a sauce that must be chosen (4). */
    private val branch = ApiFactory.createGson().fromJson(
        """{"data": {"modifiers": [{"id": 50, "maximum_count": 2, "modifiers": [{"id": 7}, {"id": 8}]},
                                   {"id": 60, "required": true, "minimum_count": 1, "maximum_count": 1, "modifiers": [{"id": 20}]}],
            "items": [{"id": 10, "parameters": [{"id": 1, "cost": 500, "modifiers_groups_id": [50]}]},
                      {"id": 20, "parameters": [{"id": 2, "cost": 100}]},
                      {"id": 30, "published": false, "parameters": [{"id": 3, "cost": 100}]},
                      {"id": 40, "parameters": [{"id": 4, "cost": 300, "modifiers_groups_id": [60]}]}]}}""",
        BranchDataResponse::class.java
    ).also { ModifiersBinder().attachModifiers(it.getItems(false), it.modifiers) }

    /**
     * Maps the past order's lines against the branch menu above.
     */
    private fun repeat(vararg items: CartOrderItem) = CartOrderMapper.toCartItems(CartOrder(items.toList()), branch)

    private fun CartItem.chosen() = chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
        .filter { it.count > 0 }.map { it.id to it.count }

    @Test
    fun repeatedOrderKeepsCountsAndChosenModifiers() {
        val lines = repeat(
            CartOrderItem(id = 1, count = 3, modifiers = listOf(Modifier(id = 7, count = 2))),
            CartOrderItem(id = 1, count = 1, modifiers = listOf(Modifier(id = 7, count = 1), Modifier(id = 8, count = 1))),
            CartOrderItem(id = 2, count = 2),
        )

        // Same parameter with other modifiers stays a separate line: parameter 1 gives two lines.
        assertEquals(listOf(1 to 3, 1 to 1, 2 to 2), lines.map { it.parameterId to it.count })
        assertEquals(listOf(listOf(7 to 2), listOf(7 to 1, 8 to 1), emptyList()), lines.map { it.chosen() })
        // The menu's own modifiers stay unchosen
        assertEquals(0, branch.modifiers!!.first().modifiers!!.sumOf { it.count })
    }

    @Test
    fun itemsThatCannotBeOrderedAsBeforeAreLeftOut() {
        val lines = repeat(
            CartOrderItem(id = 9, count = 1), // no longer on the menu
            CartOrderItem(id = 3, count = 1), // hidden
            CartOrderItem(id = 4, count = 1, modifiers = listOf(Modifier(id = 21, count = 1))), // its required sauce is gone
            CartOrderItem(id = 1, count = 1, modifiers = listOf(Modifier(id = 7, count = 3))), // more extras than allowed now
            CartOrderItem(id = 2, count = 1, offers = listOf(HistorySpecialOffer(type = "FREE_ITEM_TO_CHOOSE"))), // was a gift
            CartOrderItem(id = 4, count = 1, modifiers = listOf(Modifier(id = 20, count = 1))),
        )

        // Only the last line survives: food 4 with its required sauce 20. Extra 7 at count 3
        // exceeds the group's maximum of 2.
        assertEquals(listOf(listOf(20 to 1)), lines.map { it.chosen() })
    }

    /** A food in two sizes (1 and 5) offering the modifiers [modifierIds]. */
    private fun menuFood(vararg modifierIds: Int) = Food(
        id = 10, cartSettings = CartSettings(discount = false),
        parameters = listOf(FoodParameter(parameterId = 1), FoodParameter(parameterId = 5)).onEach { parameter ->
            parameter.categoryModifiers = listOf(CategoryModifiers(id = 50, modifiers = modifierIds.map { Modifier(id = it) }))
        },
    )

    private fun line(parameterId: Int, count: Int = 1, vararg chosen: Int) = CartItem(
        chosenParameter = FoodParameter(parameterId = parameterId).apply {
            // Modifier 99 is held unchosen (count 0), and the menu foods never offer it.
            categoryModifiers = listOf(CategoryModifiers(id = 50, modifiers = chosen.map { Modifier(id = it, count = 1) } + Modifier(id = 99)))
        },
        count = count,
    )

    /** Menu with the food in a sub-category, as the menu builder nests them. */
    private fun menuOf(vararg foods: Food) = listOf(CategoryFood(id = 1).apply {
        // The foods sit only in a sub-category, so the filter has to look inside sub-categories to
        // find them.
        subCategories = mutableListOf(CategoryFood(id = 2, parentId = 1, foods = foods.toMutableList()))
    })

    @Test
    fun keptBasketLosesLinesWhoseModifiersTheMenuNoLongerHas() {
        // line(5, 1, 7, 8) has chosen 8, which menuFood(7) no longer offers, so only that line
        // goes.
        val kept = listOf(line(5, 1, 7), line(1, 2))
        val basket = mutableListOf(kept[0], line(5, 1, 7, 8), kept[1])

        CartFilter.filterCart(menuOf(menuFood(7)), basket)

        // A modifier the line holds but did not choose (99, gone from the menu) is no reason to drop it
        assertEquals(kept, basket)
        // Lines take the food's current basket settings
        assertEquals(false, kept[0].cartSettings.discount)
    }

    @Test
    fun menuCountersAndSizesFollowTheKeptBasket() {
        val cola = menuFood()
        // Starts at 4 so that the reset to 0 can be seen.
        val other = Food(id = 20, parameters = listOf(FoodParameter(parameterId = 2))).apply { parameterCount = 4 }
        val gift = line(5).apply { isFreeItem = true }

        CartFilter.filterCart(menuOf(cola, other), mutableListOf(line(5, 3), gift))

        // The paid line's count, not the free one's; foods not in the basket count 0
        assertEquals(listOf(3, 0), listOf(cola.parameterCount, other.parameterCount))
        // The food's chosen size follows the basket's parameter 5, not its first parameter 1.
        assertEquals(5, cola.chosenParameterId)
    }
}
