package app.location2

import app.geo.GeoMapUtils
import app.network.ApiFactory
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.District
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** Which delivery district a map point or a location-list row belongs to. */
class DistrictLookupTest {

    /** A district as the shop API sends it; [areas] are polygons of [latitude, longitude] vertices. */
    private fun district(id: Int, vararg areas: String) = ApiFactory.createGson().fromJson(
        """{"id": $id, "name": "D$id", "polygons": {"coordinates": [${areas.joinToString()}]}}""",
        District::class.java
    )

    /**
     * The two squares share the edge at latitude 55.77; each test point keeps clear of it.
     */
    private val centre = district(11, "[[55.74, 37.59], [55.74, 37.64], [55.77, 37.64], [55.77, 37.59]]")
    private val north = district(12, "[[55.77, 37.59], [55.77, 37.64], [55.80, 37.64], [55.80, 37.59]]")

    @Test
    fun aPointBelongsToTheDistrictWhoseAreaHoldsIt() {
        val districts = listOf(centre, north)

        assertSame(centre, GeoMapUtils.findDistrict(GeoCoordinates(55.75, 37.61), districts))
        assertSame(north, GeoMapUtils.findDistrict(GeoCoordinates(55.79, 37.61), districts))
        // east of both areas, and the same point with latitude and longitude swapped
        assertNull(GeoMapUtils.findDistrict(GeoCoordinates(55.75, 37.70), districts))
        // With latitude and longitude swapped, the point is far outside both areas, so the order
        // matters.
        assertNull(GeoMapUtils.findDistrict(GeoCoordinates(37.61, 55.75), districts))
    }

    @Test
    fun everyPolygonOfADistrictCountsButNotTheNotchOfAConcaveOne() {
        // an L: the south half across, the north-west quarter up; plus a separate square further east
        val lShape = "[[55.70, 37.50], [55.70, 37.54], [55.72, 37.54], [55.72, 37.52], [55.74, 37.52], [55.74, 37.50]]"
        val east = "[[55.70, 37.60], [55.70, 37.62], [55.72, 37.62], [55.72, 37.60]]"
        // District 1 has no polygons. It must be passed over without matching anything and without
        // failing.
        val districts = listOf(district(1), district(2, lShape, east))

        // 55.73, 37.51 lies in the L's north-west arm; 55.71, 37.61 lies in the separate east
        // square.
        assertSame(districts[1], GeoMapUtils.findDistrict(GeoCoordinates(55.73, 37.51), districts))
        assertSame(districts[1], GeoMapUtils.findDistrict(GeoCoordinates(55.71, 37.61), districts))
        // 55.73, 37.53 is inside the L's bounding box (55.70–55.74 by 37.50–37.54) but in its
        // missing north-east quarter.
        assertNull(GeoMapUtils.findDistrict(GeoCoordinates(55.73, 37.53), districts))
        // A null list of districts gives no district.
        assertNull(GeoMapUtils.findDistrict(GeoCoordinates(55.73, 37.51), null))
    }

    @Test
    fun aLocationListRowLeadsBackToItsDistrict() {
        val districts = listOf(centre, north)
        val row = DistrictLookup.toLocationModel(north)

        assertSame(north, DistrictLookup.findDistrict(row.modelId, districts))
        // An id that matches no district, and a null id, both give null.
        assertNull(DistrictLookup.findDistrict("99", districts))
        assertNull(DistrictLookup.findDistrict(null, districts))
    }
}
