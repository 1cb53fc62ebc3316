/*
 * Finds a District in a list, either by its id in string form or by whether a point lies inside
 * one of its polygons, and wraps a district as a LocationModel of type DISTRICT.
 */
package app.location2

import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.locations.LocationModelType
import com.google.android.gms.maps.model.LatLng
import geometry.PolyUtil
import ru.foodsoul.c7802.R

object DistrictLookup {

    fun findDistrict(modelId: String?, items: List<District>?): District? {
        if (modelId == null || items == null) return null
        for (item in items) {
            // Ids are compared in string form, so an id of 12 matches "12". The first match wins,
            // and a null id or list gives null.
            if ("${item.id}" == modelId) return item
        }
        return null
    }

    /** The district one of whose polygons holds [point]; null when the point is outside every district. */
    fun districtAt(point: GeoCoordinates, items: List<District>?): District? =
        items?.firstOrNull { district ->
            district.polygons?.coordinates.orEmpty().any { polygon ->
                val vertices = polygon.map { LatLng(it[0], it[1]) }
                // Each vertex is read as [latitude, longitude], and the final false turns geodesic
                // edges off.
                PolyUtil.containsLocation(point.latitude, point.longitude, vertices, false)
            }
        }

    /**
     * The id is stringified the same way findDistrict compares it, so the model's id can be looked
     * up again with findDistrict.
     */
    fun toLocationModel(district: District): LocationModel {
        return LocationModel(
            "${district.id}",
            LocationModelType.DISTRICT,
            R.drawable.ic_map,
            district.name
        )
    }
}
