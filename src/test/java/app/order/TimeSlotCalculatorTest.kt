package app.order

import app.network.ApiFactory
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import cache.BranchCache
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.ws.response.BranchDataResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The pre-order times offered for a day: within the branch's hours, after the lead time, up to the last pre-order day. */
@RunWith(RobolectricTestRunner::class)
class TimeSlotCalculatorTest {

    private val gson = ApiFactory.createGson()

    // 10:00-22:00; Thursday until 23:59 and on to Friday 02:00; Monday also 00:00-02:00 after a Sunday off
    private val week = """{
        "monday": [{"begin": "00:00", "end": "02:00"}, {"begin": "10:00", "end": "22:00"}],
        "tuesday": [{"begin": "10:00", "end": "22:00"}], "wednesday": [{"begin": "10:00", "end": "22:00"}],
        "thursday": [{"begin": "10:00", "end": "23:59"}],
        "friday": [{"begin": "00:00", "end": "02:00"}, {"begin": "10:00", "end": "22:00"}],
        "saturday": [{"begin": "10:00", "end": "22:00"}], "sunday": []}"""

    /** A city whose district delivers in 60 minutes and whose pickup point prepares in 20; pre-order limits as given. */
    private fun branch(pickup: Boolean = false, limits: String = "") {
        val city = gson.fromJson(
            """{"id": 1, "districts": [{"id": 11, "work_time": $week, "delivery_info": {"delivery_time": 60}}],
                "pickup_addresses": [{"id": 21, "work_time": $week, "preparation_time": 20}]}""",
            City::class.java
        )
        LocationPrefs.setCurrentCity(city)
        // Exactly one of district and pickup address is set, and that choice picks delivery or
        // pickup.
        LocationPrefs.setDistrict(if (pickup) null else city.districts!!.first())
        LocationPrefs.setPickupAddress(if (pickup) city.pickupAddresses!!.first() else null)
        val settings = """{"pre_order_settings": {"enable": true, "mode": "always", "time_limits": {$limits}}}"""
        SettingsPreferences.regionalSettings = gson.fromJson(settings, RegionalSettings::class.java)
        BranchCache.store(gson.fromJson("""{"data": {"regional_settings": $settings}}""", BranchDataResponse::class.java))
    }

    /** 15 to 20 January 2025: Wednesday to Monday. */
    private fun day(date: Int, hour: Int = 12, minute: Int = 0): Calendar =
        Calendar.getInstance().apply { set(2025, Calendar.JANUARY, date, hour, minute, 30) }

    /** The app's clock, the device's corrected by the server's time difference that TimeSync keeps, reads [time]. */
    private fun now(time: Calendar) = TimeSync::class.java.getDeclaredField("differenceInTime").run {
        // The server's time difference is a private static field, so it is set by reflection.
        isAccessible = true
        // The difference is in seconds: the wanted time less the device's time.
        setLong(null, (time.timeInMillis - System.currentTimeMillis()) / 1000)
    }

    private fun slots(date: Int) = TimeSlotCalculator.getWorkTimeSlots(day(date)).periods.map { it.toString() }

    @Test
    fun laterDayStartsOneDeliveryOrPreparationTimeAfterOpeningAndEndsAtClosing() {
        // Wednesday 15th, 10:02:30.
        now(day(15, 10, 2))

        branch()
        // Saturday opens at 10:00, plus 60 minutes of delivery gives 11:00. Sunday has no hours,
        // so it has no slots.
        assertEquals(listOf("11:00 - 22:00"), slots(18))
        assertEquals(emptyList<String>(), slots(19))
        branch(pickup = true)
        // For pickup, 20 minutes of preparation after 10:00 gives 10:20.
        assertEquals(listOf("10:20 - 22:00"), slots(18))
    }

    @Test
    fun todayStartsAfterTheMinimumLeadTimeOfTheModeRoundedUpToFiveMinutes() {
        now(day(15, 10, 2))

        branch(limits = """"delivery": {"minimum_minutes": 45}, "pickup": {"minimum_minutes": 90}""")
        // 10:02:30 + 45 minutes = 10:47:30, rounded up to 10:50.
        assertEquals(listOf("10:50 - 22:00"), slots(15))
        branch(pickup = true, limits = """"delivery": {"minimum_minutes": 45}, "pickup": {"minimum_minutes": 90}""")
        // Pickup uses its own minimum: 10:02:30 + 90 minutes = 11:32:30, rounded up to 11:35.
        assertEquals(listOf("11:35 - 22:00"), slots(15))
        // no minimum: the delivery time; no maximum days: a week ahead, so today still ends at closing
        branch()
        // 10:02:30 + 60 minutes = 11:02:30, rounded up to 11:05.
        assertEquals(listOf("11:05 - 22:00"), slots(15))
    }

    @Test
    fun lastPreOrderDayEndsAtTheLimitRoundedDownToFiveMinutes() {
        // Wednesday 15th, 14:03:30.
        now(day(15, 14, 3))

        branch(limits = """"delivery": {"maximum_days": 3}""")

        // Three days ahead is Saturday 18th. It ends at the current time of day, 14:03, rounded
        // down to 14:00.
        assertEquals(listOf("11:00 - 14:00"), slots(18))
    }

    @Test
    fun nightHoursGoingOnFromThePreviousDayAreOfferedFromMidnight() {
        now(day(15, 10, 2))
        branch()

        // Thursday runs to 23:59, so Friday's 00:00-02:00 carries on and is offered from midnight.
        assertEquals(listOf("00:00 - 02:00", "11:00 - 22:00"), slots(17))
        // Sunday is off: Monday's night hours open at 00:00 and start one delivery time later
        assertEquals(listOf("01:00 - 02:00", "11:00 - 22:00"), slots(20))
    }

    @Test
    fun preOrderTimeIsTakenOnlyOneDeliveryTimeAfterOpeningExceptInNightHoursGoingOn() {
        now(day(15, 10, 2))
        branch()

        // 00:30 on Friday falls in the night hours going on from Thursday, so it is accepted.
        assertTrue(DeliverySchedule.isDeliveryAvailable(day(17, 0, 30), isPreorder = true))
        // Monday's night hours follow a day off, so their first time is 01:00 and 00:30 is
        // refused.
        assertFalse(DeliverySchedule.isDeliveryAvailable(day(20, 0, 30), isPreorder = true))
        // From 10:00 opening, the first pre-order time is 11:00.
        assertFalse(DeliverySchedule.isDeliveryAvailable(day(17, 10, 30), isPreorder = true))
        assertTrue(DeliverySchedule.isDeliveryAvailable(day(17, 11, 0), isPreorder = true))
        // 22:30 is after closing.
        assertFalse(DeliverySchedule.isDeliveryAvailable(day(17, 22, 30), isPreorder = true))
    }
}
