/*
 * Checks how SpecialOfferManager judges offers against a basket and applies them, under
 * Robolectric with the ShopApiRule in place. Before each test, chooseDistrict picks a city with
 * one district and no pickup address, so the order counts as a delivery. It then builds a manager
 * over the shared basket. Some tests fill the basket and read getOfferError or the free-item
 * counts directly. Others store branch data in BranchCache, run applyOffers, wait for its callback
 * and then read the discounted amounts.
 */
package app.order

import app.basket.CartManager
import app.cache.DiskCache
import app.network.ApiFactory
import app.network2.RequestExecutor
import app.prefs.LocationPrefs
import auth.AuthController
import cache.BranchCache
import com.foodsoul.data.dto.DeliveryMethod
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.specialOffers.OperationMode
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.dto.specialOffers.SpecialOfferType
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.ShopApiRule
import testing.idleUntil

/** Which special offers work for the basket, and what they give. */
@RunWith(RobolectricTestRunner::class)
class SpecialOfferManagerTest {

    @get:Rule
    val api = ShopApiRule()

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty basket; the
     * tests add lines straight to basket.items, and the manager reads the same object.
     */
    private val basket = CartManager()
    /**
     * Built in chooseDistrict only after the location prefs are set, so every test starts from
     * delivery to district 11.
     */
    private lateinit var manager: SpecialOfferManager

    @Before
    fun chooseDistrict() {
        // The city is parsed with the app's own Gson so the snake_case fields map as in server
        // responses; pickup address 21 is used later by the pickup test.
        val city = ApiFactory.createGson().fromJson(
            """{"id": 1, "name": "Moscow",
                "districts": [{"id": 11, "name": "Centre", "delivery_info": {"delivery_cost": 150}}],
                "pickup_addresses": [{"id": 21, "name": "Arbat"}]}""",
            City::class.java
        )
        LocationPrefs.setCurrentCity(city)
        // The pickup address is cleared before the district is set;
        // pickupOfferDoesNotWorkForDelivery expects PICKUP from this delivery state.
        LocationPrefs.setPickupAddress(null)
        LocationPrefs.setDistrict(city.districts!!.first())
        val checker = SpecialOfferChecker(RequestExecutor(DiskCache(App.instance), AuthController(App.instance)))
        manager = SpecialOfferManager(App.instance, basket, checker)
    }

    /**
     * A basket line whose parameter id and cost are given; the name is only a label, and count
     * defaults to 1.
     */
    private fun line(parameterId: Int, cost: Double, count: Int = 1) =
        CartItem(name = "line $parameterId", chosenParameter = FoodParameter(parameterId = parameterId, cost = cost), count = count)

    /**
     * Every whole-order offer here is automatic with a 10% discount; only the minimum sum and the
     * delivery method vary.
     */
    private fun wholeOrderOffer(fromSum: Double? = null, deliveryMethod: DeliveryMethod? = null) = SpecialOffer(
        id = "9",
        type = SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
        operatingMode = OperationMode.AUTOMATIC,
        discount = 10.0,
        fromSum = fromSum,
        deliveryMethod = deliveryMethod,
    )

    @Test
    fun pickupOfferDoesNotWorkForDelivery() {
        basket.items.add(line(21, 520.0))

        // District 11 is set, so an offer limited to pickup reports PICKUP.
        assertEquals(SpecialOfferError.PICKUP, manager.getOfferError(wholeOrderOffer(deliveryMethod = DeliveryMethod.PICKUP)))

        LocationPrefs.setDistrict(null)
        // Swapping the district for pickup address 21 turns the order into a pickup, and the same
        // offer then reports no error.
        LocationPrefs.setPickupAddress(LocationPrefs.currentCity!!.pickupAddresses!!.first())
        assertNull(manager.getOfferError(wholeOrderOffer(deliveryMethod = DeliveryMethod.PICKUP)))
    }

    @Test
    fun offerFromASumWorksOnlyFromThatSum() {
        basket.items.add(line(21, 520.0))
        // The basket holds 520, below the 1500 minimum, so the error is SUM.
        assertEquals(SpecialOfferError.SUM, manager.getOfferError(wholeOrderOffer(fromSum = 1500.0)))

        basket.items.add(line(22, 1000.0))
        // 520 + 1000 = 1520 reaches 1500, so no error remains.
        assertNull(manager.getOfferError(wholeOrderOffer(fromSum = 1500.0)))
    }

    @Test
    fun freeItemOfferAllowsItsCountOfGiftsOnly() {
        val offer = SpecialOffer(
            id = "2", type = SpecialOfferType.FREE_ITEM_TO_CHOOSE, operatingMode = OperationMode.AUTOMATIC, countItemsForAction = 2
        )
        basket.items.add(line(21, 520.0))
        // With one paid line, the maximum equals the offer's countItemsForAction of 2.
        assertEquals(2, manager.maxFreeItemCount(offer))

        // A line counts as this offer's gift through isFreeItem and offerId "2"; the test expects
        // false with one such line.
        basket.items.add(line(121, 90.0).apply { isFreeItem = true; offerId = "2" })
        assertFalse(manager.isFreeItemAvailable(offer))

        basket.items.add(line(121, 90.0).apply { isFreeItem = true; offerId = "2" })
        // With a second gift line tied to offer "2", the test expects true.
        assertTrue(manager.isFreeItemAvailable(offer))
    }

    @Test
    fun promoCodeOfferOfTheBasketDiscountsTheOrder() {
        // The menu stored here lists Pepperoni with parameters 21 and 22, matching the two basket
        // lines below.
        BranchCache.store(
            ApiFactory.createGson().fromJson(
                """{"success": true, "data": {"items": [
                    {"id": 2, "category_id": 1, "name": "Pepperoni", "parameters": [{"id": 21, "cost": 520}, {"id": 22, "cost": 480}]}]}}""",
                BranchDataResponse::class.java
            )
        )
        basket.items.add(line(21, 520.0))
        basket.items.add(line(22, 480.0))
        // The promo offer is attached to the basket already marked as working.
        basket.addPromoOffer(
            SpecialOffer(
                id = "3", type = SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER, operatingMode = OperationMode.PROMO,
                promoCode = "PROMO10", discount = 10.0
            ).apply { offerPromoWork = true }
        )

        var applied = false
        // applyOffers reports completion only through its callback, so a flag set there is what
        // idleUntil waits on.
        manager.applyOffers("SpecialOfferManagerTest") { applied = true }
        idleUntil { applied }

        // 10% of 520 + 480 = 1000 gives a discount of 100.
        assertEquals(100.0, CartDiscount.calculateBasketDiscount(basket), 0.001)
    }

    @Test
    fun automaticPercentOfferOnItemsDiscountsThoseItemsOnly() {
        // The branch's only special offer gives 10% off item parameter 71 and lists no categories.
        BranchCache.store(
            ApiFactory.createGson().fromJson(
                """{"success": true, "data": {
                    "items": [
                        {"id": 7, "category_id": 3, "name": "Cola", "parameters": [{"id": 71, "cost": 120}]},
                        {"id": 2, "category_id": 1, "name": "Pepperoni", "parameters": [{"id": 21, "cost": 520}]}],
                    "special_offers": [{"id": "1", "name": "10% off drinks", "type": "percent_discount_on_items",
                        "operating_mode": "automatic", "discount": 10, "ids": {"action": {"items": [71], "categories": []}},
                        "automatic_old_cost_for_items": true}]}}""",
                BranchDataResponse::class.java
            )
        )
        basket.items.add(line(71, 120.0))
        basket.items.add(line(21, 520.0))

        var applied = false
        manager.applyOffers("SpecialOfferManagerTest") { applied = true }
        idleUntil { applied }

        // Parameter 71 is in the offer's items: 120 × 0.9 = 108; parameter 21 is not, so Pepperoni
        // stays at 520.
        assertEquals(108.0, BonusCalculator.getItemPayable(basket.items[0]), 0.001)
        assertEquals(520.0, BonusCalculator.getItemPayable(basket.items[1]), 0.001)
    }
}
