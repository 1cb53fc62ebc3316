/*
 * Tests PriceCalculator's sums of cost and calories for a food with modifiers, and the price
 * formatting extensions for the chosen country and district. The pizza helper builds a food with a
 * single parameter carrying two modifier categories. The price and calories helpers pass that
 * parameter's modifier categories to the calculator. chooseCountry writes a country, city and
 * district into LocationPrefs. The format and rounding tests depend on what it writes.
 */
package app.pricing

import app.android.ext.formatPriceWithCurrency
import app.android.ext.roundPrice
import app.network.ApiFactory
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.foods.CartSettings
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.Country
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The price and nutrition of a food with its chosen modifiers, and prices shown in the country's format. */
@RunWith(RobolectricTestRunner::class)
class PriceCalculatorTest {

    /** A pizza (100, 250 kcal) taken [count] times with cheese chosen twice (20, 60 kcal) and an unchosen sauce. */
    private fun pizza(count: Int, multiplier: Boolean?) = Food(
        cartSettings = multiplier?.let { CartSettings(modifiersMultiplier = it) },
        parameters = listOf(FoodParameter(parameterId = 1, cost = 100.0, calories = 250.0).apply {
            // Cheese is chosen twice, so it adds 2 × 20 and 2 × 60; the sauce keeps its default
            // count and appears in none of the expected sums.
            categoryModifiers = listOf(
                CategoryModifiers(id = 1, modifiers = listOf(Modifier(id = 5, cost = 20.0, calories = 60.0, count = 2))),
                CategoryModifiers(id = 2, modifiers = listOf(Modifier(id = 6, cost = 35.0, calories = 90.0))),
            )
        }),
    ).apply { modifierCount = count }

    /**
     * Both helpers pass the chosen parameter's own modifier categories, so the sums come from the
     * modifiers set up in pizza.
     */
    private fun Food.price() = PriceCalculator.calculatePrice(this, chosenParameter.categoryModifiers)

    private fun Food.calories() = PriceCalculator.calculateMacros(this, chosenParameter.categoryModifiers).calories

    @Test
    fun modifiersAreAddedOnceUnlessTheFoodMultipliesThemByTheQuantity() {
        // Without the multiplier, or with it off: 3 × 100 + 2 × 20 = 340. With it on, the
        // modifiers are multiplied too: 3 × (100 + 40) = 420.
        assertEquals(3 * 100.0 + 2 * 20.0, pizza(3, multiplier = null).price(), 0.001)
        assertEquals(3 * 100.0 + 2 * 20.0, pizza(3, multiplier = false).price(), 0.001)
        assertEquals(3 * (100.0 + 2 * 20.0), pizza(3, multiplier = true).price(), 0.001)
    }

    @Test
    fun nutritionFollowsTheSameQuantityRuleAsThePrice() {
        // Calories come back as a string, compared with Double.toString. Here that is 750 + 120 =
        // "870.0", and with the multiplier 3 × 370 = "1110.0".
        assertEquals((3 * 250.0 + 2 * 60.0).toString(), pizza(3, multiplier = false).calories())
        assertEquals((3 * (250.0 + 2 * 60.0)).toString(), pizza(3, multiplier = true).calories())
    }

    /**
     * The cost format puts p for the price and c for the currency symbol. The rounding sits in the
     * district's city currency, so the district must be the current one.
     */
    private fun chooseCountry(costFormat: String, symbol: String, round: Int) {
        val gson = ApiFactory.createGson()
        LocationPrefs.setCountry(
            gson.fromJson("""{"id": 1, "format": {"cost": "$costFormat"}, "currency": {"text": {"symbol": "$symbol"}}}""", Country::class.java)
        )
        val city = gson.fromJson("""{"id": 1, "districts": [{"id": 11, "city_currency": {"round": $round}}]}""", City::class.java)
        LocationPrefs.setCurrentCity(city)
        LocationPrefs.setPickupAddress(null)
        LocationPrefs.setDistrict(city.districts!!.first())
    }

    @Test
    fun pricesWithoutDecimalsDropTheFraction() {
        chooseCountry("p c", "₽", round = 0)

        // With round 0, 1180.9 shows and rounds to 1180, so the fraction is cut off, not rounded
        // up.
        assertEquals("1180 ₽", 1180.9.formatPriceWithCurrency())
        assertEquals(1180.0, 1180.9.roundPrice(), 0.0)
    }

    @Test
    fun pricesWithDecimalsAreRoundedToTheCitysPlacesAndAtMostTwo() {
        chooseCountry("p c", "$", round = 2)

        // Round 2 gives 12.346 → 12.35.
        assertEquals("12.35 $", 12.346.formatPriceWithCurrency())
        // Trailing zeros are dropped unless asked for
        assertEquals("12.5 $", 12.5.formatPriceWithCurrency())
        assertEquals("12.50 $", 12.5.formatPriceWithCurrency(stripTrailingZeros = false))
        assertEquals(12.35, 12.346.roundPrice(), 0.0)
        // Asking for 4 places still yields 12.35, because places are capped at two.
        assertEquals(12.35, 12.346.roundPrice(round = 4), 0.0)
    }

    @Test
    fun currencySymbolIsPlacedWhereTheCountrysFormatSaysEvenWhenItHoldsTheLetterP() {
        chooseCountry("c p", "Rp", round = 0)

        // The format "c p" puts the symbol first, and "Rp" is placed whole even though it contains
        // a p.
        assertEquals("Rp 15000", 15000.0.formatPriceWithCurrency())
    }
}
