/*
 * Tests CartDiscount on single basket lines and on whole baskets. The line helper attaches each
 * given CartSpecialOffer to the line's chosen parameter, and basketOf adds lines directly to a new
 * CartManager. The single-line tests show how forCount, the offer type and showInOldPrice shape
 * the discount. The basket tests show lines with discounts switched off being left out, and the
 * total discount capped at the items' sum.
 */
package app.order

import app.basket.CartManager
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.foodsoul.data.dto.foods.CartSettings
import com.foodsoul.data.dto.foods.FoodParameter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The discount rules of special offers written on basket lines. */
@RunWith(RobolectricTestRunner::class)
class CartDiscountTest {

    /**
     * The offers are attached in the order given, all to the same parameter.
     */
    private fun line(cost: Double, count: Int, vararg offers: CartSpecialOffer, settings: CartSettings = CartSettings()) =
        CartItem(
            name = "line",
            cartSettings = settings,
            chosenParameter = FoodParameter(parameterId = 1, cost = cost).apply { offers.forEach { addSpecialOffers(it) } },
            count = count,
        )

    private fun basketOf(vararg lines: CartItem) = CartManager().apply { items.addAll(lines) }

    @Test
    fun fixedDiscountIsGivenForEachItemTheOfferCovers() {
        val item = line(200.0, 3, CartSpecialOffer(forCount = 2, discountAmount = 30.0, type = CartSpecialOfferType.DISCOUNT_FIXED))

        // The offer covers 2 of the 3 units, so 2 × 30 = 60.
        assertEquals(60.0, CartDiscount.calculateItemDiscount(item), 0.001)
        // withCount = false gives the discount for a single covered unit, 30.
        assertEquals(30.0, CartDiscount.calculateItemDiscount(item, withCount = false), 0.001)
    }

    @Test
    fun percentDiscountIsTakenFromThePriceOfTheCoveredItems() {
        // With no type given, the test expects a percent discount.
        val item = line(120.0, 3, CartSpecialOffer(forCount = 2, discountAmount = 10.0))

        // 10 percent of the two covered units: 0.10 × 2 × 120 = 24.
        assertEquals(24.0, CartDiscount.calculateItemDiscount(item), 0.001)
    }

    @Test
    fun offerShownAsOldPriceIsNotTakenOffAgain() {
        val item = line(120.0, 1, CartSpecialOffer(forCount = 1, discountAmount = 10.0, showInOldPrice = true))

        // Because the offer is already shown as the old price, the test expects nothing more to be
        // subtracted.
        assertEquals(0.0, CartDiscount.calculateItemDiscount(item), 0.001)
    }

    @Test
    fun basketDiscountLeavesOutFoodsExcludedFromDiscounts() {
        val offer = CartSpecialOffer(forCount = 1, discountAmount = 50.0, type = CartSpecialOfferType.DISCOUNT_FIXED)
        // Both lines carry the same 50 offer, but the second has CartSettings(discount = false),
        // so only the first line's 50 counts.
        val basket = basketOf(line(300.0, 1, offer), line(300.0, 1, offer, settings = CartSettings(discount = false)))

        assertEquals(50.0, CartDiscount.calculateBasketDiscount(basket), 0.001)
    }

    @Test
    fun basketDiscountNeverExceedsTheSumOfTheItems() {
        val basket = basketOf(line(120.0, 1, CartSpecialOffer(forCount = 1, discountAmount = 500.0, type = CartSpecialOfferType.DISCOUNT_FIXED)))

        // A fixed 500 on a 120 line is capped at 120, the sum of the items.
        assertEquals(120.0, CartDiscount.calculateBasketDiscount(basket), 0.001)
    }
}
