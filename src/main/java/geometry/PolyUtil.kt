package geometry

import com.google.android.gms.maps.model.LatLng

/** Polygon geometry on latitude/longitude points (the part of android-maps-utils' PolyUtil the app uses). */
object PolyUtil {

    /**
     * Whether the point lies inside [polygon] (closed implicitly; the edges are taken as straight lines in
     * latitude/longitude, which is what [geodesic] = false means and close enough for city districts).
     */
    fun containsLocation(latitude: Double, longitude: Double, polygon: List<LatLng>, geodesic: Boolean): Boolean {
        var inside = false
        var j = polygon.lastIndex
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            if ((a.longitude > longitude) != (b.longitude > longitude) &&
                latitude < (b.latitude - a.latitude) * (longitude - a.longitude) / (b.longitude - a.longitude) + a.latitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
