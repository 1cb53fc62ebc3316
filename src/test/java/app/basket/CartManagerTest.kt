/*
 * Exercises CartManager directly with foods built in code, without a server. The tests cover how
 * setFood merges lines by parameter and chosen modifiers, how free lines stay apart from paid
 * ones, the per-line buttons matched by diffId, the cache snapshot, the offer check and the check
 * against a reloaded menu. The helpers set modifier counts on the food's chosen parameter, where
 * the basket reads them from, and a line's chosen modifiers are read back as id-to-count pairs.
 */
package app.basket

import android.os.Looper
import app.cache.DiskCache
import app.cart.restore.ModifiersBinder
import app.network.ApiFactory
import app.network2.RequestExecutor
import app.order.SpecialOfferChecker
import app.order.SpecialOfferManager
import auth.AuthController
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.ws.response.BranchDataResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The basket lines: what merges into one line, what stays apart, the counts and removing. */
@RunWith(RobolectricTestRunner::class)
class CartManagerTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty basket.
     */
    private val basket = CartManager()

    /**
     * Builds a food with one parameter costing 100 and an id ten times the parameter id; any
     * modifier ids go into a single group 50, so food(2, 7, 8) is food 20 offering modifiers 7 and
     * 8.
     */
    private fun food(parameterId: Int, vararg modifierIds: Int) = Food(
        id = parameterId * 10, name = "food$parameterId",
        parameters = listOf(FoodParameter(parameterId = parameterId, cost = 100.0).apply {
            if (modifierIds.isNotEmpty()) categoryModifiers = listOf(CategoryModifiers(id = 50, modifiers = modifierIds.map { Modifier(id = it) }))
        }),
    )

    /** Chooses [count] of modifier [id] (and none of the others), as the modifiers screen does. */
    private fun Food.choose(id: Int, count: Int = 1) = apply {
        // single() fails unless the parameter has exactly one group, so this only fits foods built
        // with modifier ids.
        chosenParameter.categoryModifiers!!.single().modifiers!!.forEach { it.count = if (it.id == id) count else 0 }
    }

    /**
     * Lists the modifiers a line holds with a count above zero as id-to-count pairs, in group
     * order.
     */
    private fun CartItem.chosen() = chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
        .filter { it.count > 0 }.map { it.id to it.count }

    /**
     * A free line of the food's chosen parameter tagged with offer id gift; two of them for one
     * food merge into one free line of 2 in the tests below.
     */
    private fun gift(food: Food) = CartItem(food, food.chosenParameter).apply { isFreeItem = true; offerId = "gift" }

    @Test
    fun plainFoodKeepsOneLineWhoseCountFollowsTheMenuCounter() {
        val cola = food(1)
        // Each pass raises the menu counter and hands the food over; the line follows the counter,
        // so two passes leave one line of 2, not 1 + 2 = 3.
        repeat(2) { cola.incParameterCount(); basket.setFood(cola) }
        assertEquals(listOf(2), basket.items.map { it.count })
        assertEquals(2, basket.countByParameter(1))

        // The counter going 2 → 1 lowers the line to 1, and going to 0 empties the basket.
        cola.decParameterCount(); basket.setFood(cola)
        assertEquals(1, basket.countByParameter(1))
        cola.decParameterCount(); basket.setFood(cola)
        assertTrue(basket.isEmpty)

        // With the menu counter at 0 (menu reloaded) "−" lowers the basket line itself
        cola.parameterCount = 2; basket.setFood(cola); cola.clearParameterCount()
        // With the counter cleared, decrementByParameter lowers the plain line itself: 2 → 1 →
        // removed.
        basket.decrementByParameter(1)
        assertEquals(1, basket.countByParameter(1))
        basket.decrementByParameter(1)
        assertTrue(basket.isEmpty)
    }

    @Test
    fun sameModifiersRaiseOneLineOtherModifiersMakeAnother() {
        val pizza = food(2, 7, 8)
        pizza.choose(7).parameterCount = 2
        // With withSummation the food's count is added onto a matching line and the food's counter
        // goes back to 0, as checked next.
        basket.setFood(pizza, withSummation = true)
        assertEquals(0, pizza.parameterCount)
        pizza.choose(7).parameterCount = 3
        basket.setFood(pizza, withSummation = true)
        pizza.choose(8).parameterCount = 1
        basket.setFood(pizza, withSummation = true)

        // Two plus three of modifier 7 make one line of 5; modifier 8 starts a second line of 1.
        assertEquals(listOf(5, 1), basket.items.map { it.count })
        // Each line keeps its own modifiers, not the menu food's later choice
        assertEquals(listOf(listOf(7 to 1), listOf(8 to 1)), basket.items.map { it.chosen() })
        // A line never exceeds 99 items
        pizza.choose(7).parameterCount = 99
        basket.setFood(pizza, withSummation = true)
        // The line of 5 plus 99 more is capped at 99.
        assertEquals(99, basket.items[0].count)
        // The menu counter and "−" of the menu count only the plain line of a parameter
        assertEquals(0, basket.countByParameter(2))
        // Neither line is plain, so the counter reads 0 and this decrement changes nothing: the
        // total stays 99 + 1 = 100.
        basket.decrementByParameter(2)
        assertEquals(100, basket.totalCount())
    }

    @Test
    fun freeItemLinesStayApartFromPaidOnesAndGoWithThem() {
        val cola = food(1)
        // Two gifts join into one free line of 2, and the paid counter 1 then 3 gives a separate
        // paid line of 3.
        basket.addItem(gift(cola))
        basket.addItem(gift(cola))
        cola.parameterCount = 1; basket.setFood(cola)
        cola.parameterCount = 3; basket.setFood(cola)

        assertEquals(listOf(true to 2, false to 3), basket.items.map { it.isFreeItem to it.count })
        // The menu counter shows the paid items only
        assertEquals(3, basket.countByParameter(1))
        assertEquals(5, basket.totalCount())
        // "+" on a free line gives no more of it
        basket.incrementByDiffId(basket.items[0].clone())
        assertEquals(2, basket.items[0].count)
        // Without a paid line the free ones go too
        basket.removeByDiffId(basket.items[1].clone())
        assertTrue(basket.isEmpty)

        // A food with modifiers bought beside its gift gets a paid line of its own too
        val pizza = food(2, 7).choose(7)
        basket.addItem(gift(pizza))
        pizza.parameterCount = 2; basket.setFood(pizza, withSummation = true)
        assertEquals(listOf(true to 1, false to 2), basket.items.map { it.isFreeItem to it.count })
    }

    @Test
    fun aGiftWhoseOfferEndedGoesAndTheScreensHearIt() {
        var updates = 0
        basket.addUpdateListener(object : CartManager.UpdateListener {
            override fun onUpdate() { updates++ }
        })
        val context = RuntimeEnvironment.getApplication()
        // The offer manager is built over real request classes; the test expects it to drop the
        // gift line of food 2.
        val offers = SpecialOfferManager(context, basket, SpecialOfferChecker(RequestExecutor(DiskCache(context), AuthController(context))))
        basket.items += listOf(CartItem(food(1), food(1).chosenParameter), gift(food(2)))

        basket.checkFreeItems(context, offers)
        // Runs the main looper through a second of fake time so that posted work finishes before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(1), basket.items.map { it.parameterId })
        // Only the paid line of parameter 1 is left, and listeners were told once.
        assertEquals(1, updates)
    }

    @Test
    fun aSnapshotOfTheBasketKeepsItsItems() {
        val cola = food(1)
        cola.parameterCount = 2; basket.setFood(cola)
        // A snapshot restored into the same basket gives back the line of 2.
        basket.restoreCart(basket.toCache())
        assertEquals(listOf(2), basket.items.map { it.count })

        val snapshot = basket.toCache()
        basket.clear()
        // The snapshot still shows the line of 2 after clear(), so clearing the basket does not
        // empty a snapshot already taken.
        assertEquals(listOf(2), snapshot.items.map { it.count })
    }

    @Test
    fun basketButtonsChangeTheLineWithTheSameId() {
        val cola = food(1)
        cola.parameterCount = 2; basket.setFood(cola)
        basket.setFood(food(2, 7).choose(7).apply { parameterCount = 1 }, withSummation = true)
        // Copies are taken before the changes and keep their old counts; the manager matches them
        // to its lines by diffId.
        val (plain, pizza) = basket.items.map { it.clone() }

        basket.incrementByDiffId(pizza)
        basket.decrementItem(plain)
        assertEquals(listOf(1, 2), basket.items.map { it.count })
        basket.decrementItem(plain)
        // A second decrement at count 1 removes the plain line, leaving only the pizza.
        assertEquals(listOf(pizza.diffId), basket.items.map { it.diffId })
        basket.removeByDiffId(pizza)
        assertTrue(basket.isEmpty)
    }

    @Test
    fun reloadedMenuDropsLinesItNoLongerOffers() {
        // Menu: food 10 plain, food 20 whose parameter 2 needs group 50 holding only modifier 7,
        // and foods 30 and 40 unpublished.
        val response = ApiFactory.createGson().fromJson(
            """{"data": {"modifiers": [{"id": 50, "required": true, "minimum_count": 1, "maximum_count": 1, "modifiers": [{"id": 7}]}],
                "items": [{"id": 10, "parameters": [{"id": 1, "cost": 100}]},
                          {"id": 20, "parameters": [{"id": 2, "cost": 100, "modifiers_groups_id": [50]}]},
                          {"id": 30, "published": false, "parameters": [{"id": 3, "cost": 100}]},
                          {"id": 40, "published": false, "parameters": [{"id": 4, "cost": 100}]}]}}""",
            BranchDataResponse::class.java
        )
        // Attaches group 50 to parameter 2 through modifiers_groups_id before validation.
        ModifiersBinder().attachModifiers(response.getItems(false), response.modifiers)
        basket.items += listOf(
            CartItem(food(1), food(1).chosenParameter, 2),
            CartItem(food(2, 7, 8), food(2, 7, 8).choose(7).chosenParameter),
            CartItem(food(2, 7, 8), food(2, 7, 8).choose(8).chosenParameter), // its modifier is gone
            CartItem(food(3), food(3).chosenParameter), // unpublished
            CartItem(food(9), food(9).chosenParameter), // no longer on the menu
            gift(food(4)), // unpublished foods may still be given free
        )
        val context = RuntimeEnvironment.getApplication()

        // The first pass drops lines and reports true; the second finds nothing more to drop and
        // reports false.
        assertTrue(basket.validateItems(context, response))
        // Kept: parameter 1 with 2, parameter 2 with modifier 7, and the free line of parameter 4.
        // Dropped: the modifier-8 line, unpublished 3 and missing 9.
        assertEquals(listOf(1 to 2, 2 to 1, 4 to 1), basket.items.map { it.parameterId to it.count })
        assertEquals(listOf(7 to 1), basket.items[1].chosen())
        assertFalse(basket.validateItems(context, response))
    }
}
