/*
 * Tests BonusCalculator's basket sums against one district, set up before each test, that charges
 * 150 for delivery below an order sum of 2000. The helpers build CartItem lines whose chosen
 * FoodParameter carries the price, and put them into a new CartManager. Each test then calls one
 * calculator method and checks the result: the price of a line with modifiers, a free line, the
 * delivery threshold, a total with a discount and bonuses to pay, and bonus accrual that a basket
 * offer switches off.
 */
package app.order

import app.basket.CartManager
import app.network.ApiFactory
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.foodsoul.data.dto.foods.CartSettings
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.FoodBonuses
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sums of the basket: item prices, delivery, total and accrued bonuses. */
@RunWith(RobolectricTestRunner::class)
class BonusCalculatorTest {

    @Before
    fun chooseDistrictWithPaidDelivery() {
        // The district JSON gives delivery_cost 150 and min_sum_free_delivery 2000, the two
        // numbers the delivery and total tests below depend on.
        val city = ApiFactory.createGson().fromJson(
            """{"id": 1, "name": "Moscow", "districts": [{"id": 11, "name": "Centre", "delivery_info": {
                "not_free_delivery": true, "delivery_cost": 150, "min_sum_order": 500, "min_sum_free_delivery": 2000}}]}""",
            City::class.java
        )
        LocationPrefs.setCurrentCity(city)
        // With no pickup address, the chosen district is the only destination, so the total tests
        // expect its delivery cost to be added.
        LocationPrefs.setPickupAddress(null)
        // The `!!` relies on the JSON above having a districts array; first() picks district 11.
        LocationPrefs.setDistrict(city.districts!!.first())
    }

    /**
     * By default the parameter's cost equals the line's cost. Tests that need modifiers, offers or
     * bonuses pass their own parameter, so the cost is then given twice.
     */
    private fun line(
        cost: Double,
        count: Int,
        parameter: FoodParameter = FoodParameter(parameterId = 1, cost = cost),
        settings: CartSettings = CartSettings(),
        bonuses: FoodBonuses? = null,
    ) = CartItem(name = "line", cartSettings = settings, chosenParameter = parameter, count = count, bonuses = bonuses)

    /**
     * Lines go straight into items, with no other basket logic run on them.
     */
    private fun basketOf(vararg lines: CartItem) = CartManager().apply { items.addAll(lines) }

    @Test
    fun modifierPricesAreMultipliedByTheCountOnlyWhenTheFoodSaysSo() {
        val parameter = FoodParameter(parameterId = 1, cost = 100.0).apply {
            categoryModifiers = listOf(CategoryModifiers(id = 1, modifiers = listOf(Modifier(id = 5, cost = 20.0, count = 1))))
        }

        // Without modifiersMultiplier the modifier is counted once: 100 × 3 + 20 = 320.
        assertEquals(320.0, BonusCalculator.getItemPrice(line(100.0, 3, parameter), 3), 0.001)
        val multiplied = line(100.0, 3, parameter, settings = CartSettings(modifiersMultiplier = true))
        // With the flag the modifier joins each unit: (100 + 20) × 3 = 360.
        assertEquals(360.0, BonusCalculator.getItemPrice(multiplied, 3), 0.001)
    }

    @Test
    fun freeItemCostsNothing() {
        val gift = line(90.0, 2).apply { isFreeItem = true }

        // The two units would cost 2 × 90 = 180, but the free flag makes the line count as
        // nothing.
        assertEquals(0.0, BonusCalculator.sumItems(basketOf(gift)), 0.001)
    }

    @Test
    fun deliveryIsPaidBelowTheFreeDeliverySumAndFreeFromIt() {
        // 2 × 500 = 1000 is below 2000, so the district's 150 is added.
        assertEquals(1000.0 + 150.0, BonusCalculator.getTotalPrice(basketOf(line(500.0, 2))), 0.001)
        // 2 × 1000 reaches 2000 exactly, and the test expects no delivery, so the threshold is
        // inclusive.
        assertEquals(2000.0, BonusCalculator.getTotalPrice(basketOf(line(1000.0, 2))), 0.001)
    }

    @Test
    fun totalTakesOffTheDiscountAndTheBonusesToPay() {
        val discounted = FoodParameter(parameterId = 1, cost = 500.0).apply {
            // forCount = 1 covers one of the line's two units, so only one fixed 100 is taken off.
            addSpecialOffers(CartSpecialOffer(forCount = 1, discountAmount = 100.0, type = CartSpecialOfferType.DISCOUNT_FIXED))
        }
        val basket = basketOf(line(500.0, 2, discounted))

        // 1000 − 100 = 900 stays below 2000, so delivery is still charged: 900 + 150 − 50 = 1000.
        assertEquals(1000.0 - 100.0 + 150.0 - 50.0, BonusCalculator.getTotalPrice(basket, bonusesToPay = 50.0), 0.001)
    }

    @Test
    fun noBonusesAreAccruedWhenAnOfferOfTheBasketForbidsIt() {
        val parameter = FoodParameter(parameterId = 1, cost = 300.0, bonuses = 15.0)
        val basket = basketOf(line(300.0, 2, parameter, bonuses = FoodBonuses(accrual = true, withdraw = true)))
        // The parameter gives 15 bonuses per unit and the food allows accrual, so two units accrue
        // 30.
        assertEquals(30.0, BonusCalculator.getAccrualBonuses(basket, 0.0), 0.001)

        // A single basket offer with accrualBonusesEnabled = false is enough to bring the accrual
        // down to zero.
        basket.setOffers(listOf(SpecialOffer(id = "1", accrualBonusesEnabled = false)))

        assertEquals(0.0, BonusCalculator.getAccrualBonuses(basket, 0.0), 0.001)
    }
}
