/*
 * Tests how SpecialOfferManager, with a real SpecialOfferChecker sending requests to the test
 * server, confirms special offers. loadOffers stores branch data in BranchCache, runs
 * checkOffersOnline and waits for its callback. errors() then reads each offer's error, and
 * checks() counts the server's requests on three endpoints. Before each test the checker's offer
 * flags and the session are reset, so first-purchase state and sign-in do not carry over from
 * another test. One test signs in and sends an order through the app's controller before loading
 * offers, so the server can refuse reuse and first-purchase offers.
 */
package app.order

import api.request.Command
import api.request.SendOrderCommand
import app.basket.CartManager
import app.cache.DiskCache
import app.network.ApiFactory
import app.network2.RequestExecutor
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import auth.AuthController
import cache.BranchCache
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.domain.App
import json.JsonParams
import network.RequestBuilderImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.ShopApiRule
import testing.idleUntil
import testing.signIn

/** Which special offers the server must confirm, and how its refusals are kept in the basket. */
@RunWith(RobolectricTestRunner::class)
class SpecialOfferCheckerTest {

    @get:Rule
    val api = ShopApiRule()

    /**
     * The same basket is given to the manager and read by the tests, so the offers the manager
     * keeps can be checked through basket.allOffers.
     */
    private val basket = CartManager()
    private lateinit var manager: SpecialOfferManager

    @Before
    fun freshChecks() {
        // Clears the flags and marks first purchase as not yet checked and not allowed.
        SpecialOfferChecker.OfferFlags.apply { resetFlags(); setFirstPurchaseChecked(false); setFirstPurchaseAllowed(false) }
        LocationPrefs.setZone("moscow")
        // Without a session the client is signed out, which the birthday test relies on.
        UserPreferences.clearSession()
        manager = SpecialOfferManager(
            App.instance, basket, SpecialOfferChecker(RequestExecutor(DiskCache(App.instance), AuthController(App.instance)))
        )
    }

    /** The branch data loads with these offers (new objects, not checked yet), then the app checks them online. */
    private fun loadOffers(vararg offers: String): List<SpecialOffer> {
        // The single item with parameter 121 is the cookie that the first-purchase gift gives
        // away.
        BranchCache.store(
            ApiFactory.createGson().fromJson(
                """{"success": true, "data": {
                    "items": [{"id": 12, "category_id": 5, "name": "Cookie", "parameters": [{"id": 121, "cost": 90}]}],
                    "special_offers": [${offers.joinToString()}]}}""",
                BranchDataResponse::class.java
            )
        )
        var checked = false
        manager.checkOffersOnline("SpecialOfferCheckerTest") { checked = true }
        // idleUntil keeps waiting until the callback sets checked.
        idleUntil { checked }
        // The offers come back from the cache, the objects the manager holds errors for.
        return BranchCache.get()!!.specialOffers!!
    }

    /**
     * The extra text is inserted after the discount, so it must start with a comma.
     */
    private fun offer(id: String, extra: String = "") =
        """{"id": "$id", "type": "percent_discount_on_all_order", "operating_mode": "automatic", "discount": 5 $extra}"""

    /**
     * The offer needs a first purchase, forbids reuse, and its action item 121 is the cookie.
     */
    private val firstPurchaseGift =
        """{"id": "5", "type": "free_item_to_choose", "operating_mode": "automatic", "first_purchase_enabled": true,
            "reuse": false, "ids": {"action": {"items": [121]}}}"""

    /**
     * null means the offer was accepted.
     */
    private fun errors(offers: List<SpecialOffer>) = offers.associate { it.id to manager.getOfferError(it) }

    /**
     * The counts follow this endpoint order, so a test can compare whole lists before and after.
     */
    private fun checks() = listOf("check/successful", "check/simple", "offers/reuse").map { api.server.received(it).size }

    @Test
    fun offersWithoutServerConditionsAreNotSentAndABirthdayOfferNeedsASignedInClient() {
        val offers = loadOffers(offer("1"), offer("7", """, "use_only_birthday": true"""))

        // Offer 1 has nothing to check; offer 7 is refused as a birthday offer because no client
        // is signed in.
        assertEquals(mapOf("1" to null, "7" to SpecialOfferError.BIRTHDAY), errors(offers))
        // Neither offer caused any request to the three endpoints.
        assertEquals(listOf(0, 0, 0), checks())
        // Only the accepted offer reaches the basket.
        assertEquals(listOf("1"), basket.allOffers.map { it.id })
    }

    @Test
    fun refusedOffersAreKeptOutOfTheBasketAndAFirstPurchaseRefusalIsNotCheckedForReuse() {
        // After this the client is signed in and has an order with a promo code.
        signInAndOrder("PROMO10")
        basket.items.add(CartItem(name = "pizza", chosenParameter = FoodParameter(parameterId = 21, cost = 520.0)))
        basket.items.add(CartItem(name = "cookie", chosenParameter = FoodParameter(parameterId = 121, cost = 90.0)).apply {
            // The free cookie is bound to offer 5 by offerId.
            isFreeItem = true; offerId = "5"
        })
        // "3" was used in the client's order; "6" never was
        val offers = loadOffers(offer("1"), offer("3", """, "reuse": false"""), firstPurchaseGift, offer("6", """, "reuse": false"""))

        // Offer 3 was used in the client's order, and offer 5 is refused because the client has
        // already ordered; 1 and 6 pass.
        val refused = mapOf("1" to null, "3" to SpecialOfferError.PROMO_REUSE, "5" to SpecialOfferError.FIRST_PURCHASE, "6" to null)
        assertEquals(refused, errors(offers))
        // Only 3 and 6 are asked about for reuse; 5 is not sent, although it forbids reuse too.
        assertEquals(listOf("3", "6"), api.server.received("offers/reuse").single().json.getAsJsonArray("offers_ids").map { it.asString })
        // Refused offers stay out of the basket.
        assertEquals(listOf("1", "6"), basket.allOffers.map { it.id })

        // The gift of the refused offer leaves the basket, the paid line stays
        basket.checkFreeItems(App.instance, manager)
        // The free cookie of the refused offer 5 is dropped; the paid pizza stays.
        assertEquals(listOf("pizza"), basket.items.map { it.name })

        // Checked offers are not asked about again; their refusals stay
        val asked = checks()
        var checked = false
        manager.checkOffersOnline("SpecialOfferCheckerTest") { checked = true }
        idleUntil { checked }
        // The second check sends nothing to the three endpoints.
        assertEquals(asked, checks())
        assertEquals(refused, errors(offers))
    }

    @Test
    fun firstPurchaseOfferWorksUntilAnOrderIsSent() {
        // A signed-out client with no order may use the first-purchase offer.
        assertEquals(mapOf("1" to null, "5" to null), errors(loadOffers(offer("1"), firstPurchaseGift)))
        // The basket is emptied after the order is sent: the next branch data refuses the offer without asking
        val asked = checks()
        // The first count is check/successful, which the first-purchase check must have asked.
        assertTrue(asked[0] > 0)
        // Clearing with afterSendOffer = true stands for an order having been sent.
        basket.clear(afterSendOffer = true)
        // The next branch data refuses offer 5 without asking the server again.
        assertEquals(SpecialOfferError.FIRST_PURCHASE, errors(loadOffers(firstPurchaseGift))["5"])
        assertEquals(asked, checks())
    }

    /** A client signs in and orders a pizza with [promoCode]. */
    private fun signInAndOrder(promoCode: String) {
        val phone = "+79161234567"
        // The phone matches the one sent in the order, tying the order to the signed-in client.
        signIn(api.server, phone)
        run(SendOrderCommand(JsonParams().apply {
            put("client_phone", phone)
            put("street", "Lenina")
            put("home", "1")
            // District 11 and item 21 are the order sent to the server.
            put("district_id", 11)
            put("promo_code", promoCode)
            put("cart", listOf(mapOf("id" to 21, "count" to 1)))
        }))
    }

    /**
     * Sends a command through the app's controller and waits for a success; the callback only
     * flags completion.
     */
    private fun <T : BaseResponse<*>> run(command: Command<T>) {
        var done = false
        val callback = RequestBuilderImpl<T>()
        callback.onSuccess { done = true }
        App.instance.appComponent.foodSoulController.execute(command, callback, false)
        idleUntil { done }
    }
}
