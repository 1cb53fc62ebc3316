/*
 * Feeds literal shop-API JSON to the Gson from ApiFactory.createGson and checks the resulting
 * response objects. The branch answer shows that snake_case keys reach their properties and that
 * getItems leaves out unpublished foods unless passed false. The locations answer shows work times
 * given as "HH:mm" strings turned into per-day periods in milliseconds since midnight. It also
 * shows a Saturday period running to 23:59 glued to Sunday's period from 00:00.
 */
package app.network

import com.foodsoul.data.dto.specialOffers.OperationMode
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.data.ws.response.LocationsResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's Gson reads the shop API's answers as the data classes and serializers define them. */
@RunWith(RobolectricTestRunner::class)
class ApiFactoryTest {

    private val gson = ApiFactory.createGson()

    @Test
    fun branchDataKeepsCategoriesFoodsModifiersAndOffers() {
        val json = """
            {"success": true, "timestamp": 42, "data": {
              "categories": [{"id": 1, "sort": 1, "parent_id": 0, "name": "Pizza", "published": true}],
              "items": [
                {"id": 1, "category_id": 1, "name": "Margherita", "published": true, "labels_id": ["2"],
                 "parameters": [{"id": 11, "cost": 450, "modifiers_groups_id": [1]}]},
                {"id": 2, "category_id": 1, "name": "Hidden", "published": false,
                 "parameters": [{"id": 21, "cost": 100}]}],
              "modifiers": [{"id": 1, "name": "Crust", "minimum_count": 1, "maximum_count": 1, "required": true,
                 "modifiers": [{"id": 1002, "name": "Thick crust", "cost": 50}]}],
              "special_offers": [{"id": "3", "name": "Promo", "type": "percent_discount_on_all_order",
                 "operating_mode": "promo", "promo_code": "PROMO10", "discount": 10, "reuse": false}]}}
        """
        val response = gson.fromJson(json, BranchDataResponse::class.java)

        assertFalse(response.isError)
        // The numeric timestamp is read back as a Long.
        assertEquals(42L, response.timestampLong)
        assertEquals("Pizza", response.categories!!.single().name)
        assertEquals(listOf("Margherita"), response.getItems().map { it.name })
        // Passing false keeps the unpublished "Hidden", so both items count.
        assertEquals(2, response.getItems(false).size)
        assertEquals(listOf(1), response.getItems().single().parameters!!.single().modifiersGroupsId)
        val crust = response.modifiers!!.single()
        assertTrue(crust.isRequired)
        // cost 50 is read as a Double 50.0.
        assertEquals(50.0, crust.modifiers!!.single().cost!!, 0.0)
        val offer = response.specialOffers!!.single()
        // operating_mode "promo" maps to the PROMO enum constant.
        assertEquals(OperationMode.PROMO, offer.operatingMode)
        assertEquals("PROMO10", offer.promoCode)
        assertFalse(offer.reuse)
    }

    @Test
    fun workTimesBecomeDayPeriodsAndGlueAcrossMidnight() {
        val json = """
            {"success": true, "data": [{"id": 1, "name": "Country", "zone": "demo", "cities": [{"id": 7, "name": "City",
              "districts": [{"id": 5, "name": "Centre", "work_time": {
                "monday": [{"begin": "10:00", "end": "22:00"}],
                "saturday": [{"begin": "18:00", "end": "23:59"}],
                "sunday": [{"begin": "00:00", "end": "02:00"}, {"begin": "12:00", "end": "23:00"}]}}]}]}]}
        """
        val response = gson.fromJson(json, LocationsResponse::class.java)
        val workTime = response.countries!!.single().cityList!!.single().districts!!.single().workTime!!

        val monday = workTime.days!![0].periods.single()
        // 10:00 is 10 × 3,600,000 ms = 36,000,000 ms after midnight.
        assertEquals(10 * 3_600_000L, monday.begin)
        assertEquals(22 * 3_600_000L, monday.end)
        // days is indexed from Monday at 0; Tuesday has no work_time entry, so its period list is
        // empty.
        assertTrue(workTime.days!![1].periods.isEmpty())
        // daysGlued[5] is Saturday: its 18:00–23:59 period is joined with Sunday's 00:00–02:00, so
        // it ends at 02:00.
        assertEquals("18:00", workTime.daysGlued!![5].beginString)
        assertEquals("02:00", workTime.daysGlued!![5].endString)
        // Sunday, index 6, starts with the continuation of Saturday's period.
        assertTrue(workTime.isDayContinuation(6))
        // Sunday's first glued period starts at 12:00 because its 00:00–02:00 piece was moved onto
        // Saturday.
        assertEquals("12:00", workTime.daysGlued!![6].beginString)
    }
}
