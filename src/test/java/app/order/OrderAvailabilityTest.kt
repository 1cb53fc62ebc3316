/*
 * Tests OrderAvailability.checkOrderAvailability and canOrder, which decide whether the checkout
 * may open, and PickupValidator.validate, which decides whether a destination is chosen. A city
 * with three districts and one pickup point, all opening at 10:00, is parsed once. Before each
 * test, district 13 is chosen and pre-orders are off. now() moves the app's clock to a given hour
 * by writing TimeSync's time difference through reflection. checkout() pairs the check's answer
 * with whether it showed a new dialog. Each test sets the clock, the destination and the regional
 * settings, and the order of those calls inside a test decides what the next check sees.
 */
package app.order

import androidx.appcompat.app.AppCompatActivity
import app.network.ApiFactory
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.settings.RegionalSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Whether the checkout may open (ProcessOrderFragment.onStart) and whether it knows where the order goes. */
@RunWith(RobolectricTestRunner::class)
class OrderAvailabilityTest {

    /**
     * This parser reads the snake_case JSON keys into the DTO fields, as city.pickupAddresses and
     * the work_time values show.
     */
    private val gson = ApiFactory.createGson()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Every weekday gets the same single interval from 10:00 to end, so the results do not depend
     * on which weekday the fixed date falls on.
     */
    private fun hours(end: String) =
        listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
            .joinToString(prefix = "{", postfix = "}") { """"$it": [{"begin": "10:00", "end": "$end"}]""" }

    // From 10:00: district 11 until 22:00, then its orders go to district 12 (until 23:59); district 13 until 20:00;
    // the pickup point until 22:00
    private val pickupPoints = """"pickup_addresses": [{"id": 21, "work_time": ${hours("22:00")}}]"""
    /**
     * Parsed once per test instance and shared by district(), pickupPoint() and the city reset in
     * the last test.
     */
    private val city = gson.fromJson(
        """{"id": 1, $pickupPoints, "districts": [
              {"id": 11, "work_time": ${hours("22:00")}, "redirect_district_id": 12},
              {"id": 12, "work_time": ${hours("23:59")}}, {"id": 13, "work_time": ${hours("20:00")}}]}""",
        City::class.java
    )

    @Before
    fun cityChosen() {
        LocationPrefs.setCurrentCity(city)
        district(13)
        settings()
    }

    /**
     * firstOrNull yields null both for a null id and for an id the city lacks, and that null
     * clears the district.
     */
    private fun district(id: Int?) {
        LocationPrefs.setDistrict(city.districts!!.firstOrNull { it.id == id })
        // Delivery and pickup are kept exclusive: choosing a district clears the pickup point, and
        // pickupPoint() does the reverse.
        LocationPrefs.setPickupAddress(null)
    }

    private fun pickupPoint() {
        LocationPrefs.setDistrict(null)
        LocationPrefs.setPickupAddress(city.pickupAddresses!!.first())
    }

    private fun settings(preOrders: String = """"enable": false""", blocked: Boolean = false) {
        // Each call replaces all the regional settings, so a later call drops an earlier pre-order
        // or blocked value that it does not repeat.
        SettingsPreferences.regionalSettings = gson.fromJson(
            """{"info": {"options": {"block_app": $blocked}}, "pre_order_settings": {$preOrders}}""",
            RegionalSettings::class.java
        )
    }

    /** The app's clock, the device's corrected by the server's time difference that TimeSync keeps, reads [hour] o'clock. */
    private fun now(hour: Int) = TimeSync::class.java.getDeclaredField("differenceInTime").run {
        val time = Calendar.getInstance().apply { set(2025, Calendar.JANUARY, 15, hour, 0, 30) }
        // The field is private, so it must be made accessible before it can be written.
        isAccessible = true
        // The null receiver works only because the field is static. The value is in seconds: for
        // example, a target of 12:00:30 with the device at 08:00:30 stores 14400.
        setLong(null, (time.timeInMillis - System.currentTimeMillis()) / 1000)
    }

    /** The checkout's check, and whether it told the user why not. */
    private fun checkout(): Pair<Boolean, Boolean> {
        // Counting the dialogs first means only dialogs shown by this call are reported.
        val shown = ShadowDialog.getShownDialogs().size
        val allowed = OrderAvailability.checkOrderAvailability(activity)
        return allowed to (ShadowDialog.getShownDialogs().size > shown)
    }

    @Test
    fun checkoutOpensWhileTheDistrictDeliversAndExplainsWhenItIsClosed() {
        now(12)
        // District 13 works from 10:00 to 20:00, so 12:00 opens the checkout without a dialog.
        assertEquals(true to false, checkout())
        now(21)
        // At 21:00 district 13 is closed, so the checkout is refused and a dialog explains why.
        assertEquals(false to true, checkout())
    }

    @Test
    fun closedDistrictTakesPreOrdersUnlessTheyAreOnlyForWorkingHours() {
        now(21)

        settings(preOrders = """"enable": true, "mode": "always"""")
        // With pre-orders always enabled, the closed district still opens the checkout.
        assertEquals(true to false, checkout())
        settings(preOrders = """"enable": true, "mode": "only_not_work"""")
        assertEquals(true to false, checkout())
        settings(preOrders = """"enable": true, "mode": "only_work"""")
        // Pre-orders limited to working hours do not help while the district is closed.
        assertEquals(false to true, checkout())
    }

    @Test
    fun closedDistrictDeliversWhileTheDistrictItRedirectsToWorks() {
        district(11)

        now(23)
        // District 11 closes at 22:00 but redirects to district 12, which works until 23:59, so
        // 23:00 passes.
        assertEquals(true to false, checkout())
        // before 10:00 district 12 is closed too
        now(9)
        // At 9:00 neither district 11 nor district 12 has opened yet.
        assertEquals(false to true, checkout())
    }

    @Test
    fun pickupFollowsThePickupPointsHours() {
        pickupPoint()

        now(12)
        // The pickup point works from 10:00 to 22:00.
        assertEquals(true to false, checkout())
        // closed at 23:00 while delivery (through district 12) still works
        now(23)
        assertEquals(false to true, checkout())
        settings(preOrders = """"enable": true, "mode": "always"""")
        // Pre-orders set to always open the checkout for pickup as well.
        assertEquals(true to false, checkout())
    }

    @Test
    fun shopBlockedByItsSettingsTakesNoOrdersEvenWhileOpen() {
        now(12)
        // At 12:00 with block_app off, ordering is possible.
        assertTrue(OrderAvailability.canOrder())

        settings(preOrders = """"enable": true, "mode": "always"""", blocked = true)
        // block_app outweighs even pre-orders set to always.
        assertFalse(OrderAvailability.canOrder())
        assertEquals(false to true, checkout())
    }

    @Test
    fun orderNeedsAChosenDistrictAFullAddressAtCheckoutOrAChosenPickupPoint() {
        // Districts but none chosen
        district(null)
        // The city has districts, but none is chosen.
        assertFalse(PickupValidator.validate(activity))
        // In the checkout the address needs a street and a house
        district(13)
        assertTrue(PickupValidator.validate(activity))
        UserPreferences.setAddress(Address(street = "Tverskaya"))
        // inProcessOrder = true adds the address check, and a street without a house fails it.
        assertFalse(PickupValidator.validate(activity, inProcessOrder = true))
        UserPreferences.setAddress(Address(street = "Tverskaya", home = "7"))
        // With both a street and a house, the address passes.
        assertTrue(PickupValidator.validate(activity, inProcessOrder = true))
        // A city with pickup points only: one must be chosen
        LocationPrefs.setCurrentCity(gson.fromJson("""{"id": 2, $pickupPoints}""", City::class.java))
        // The new city has no districts, so district(null) leaves neither a district nor a pickup
        // point chosen.
        district(null)
        assertFalse(PickupValidator.validate(activity))
        pickupPoint()
        // Choosing a pickup point alone is enough for this city.
        assertTrue(PickupValidator.validate(activity))
    }
}
