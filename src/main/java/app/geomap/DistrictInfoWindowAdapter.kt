/*
 * Builds the content of a district marker's info window. The marker's snippet is compared with
 * each district id as text, and the matching district is bound into the inflated custom_map_marker
 * layout through PickupAddressViewHolder.
 */
package app.geomap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.foodsoul.data.dto.locations.District
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import pickup.ui.PickupAddressViewHolder
import ru.foodsoul.c7802.R

class DistrictInfoWindowAdapter(
    private val context: Context,
    private val districts: List<District>,
) : GoogleMap.InfoWindowAdapter {

    /**
     * Null keeps the default window frame, so the Maps SDK calls getInfoContents for the inner
     * view.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    override fun getInfoContents(marker: Marker): View? {
        val id = marker.snippet
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val markerView = inflater.inflate(R.layout.custom_map_marker, LinearLayout(context), false)
        val district: District? = districts.firstOrNull { id == it.id.toString() }
        if (district != null) {
            PickupAddressViewHolder(markerView).run {
                bindDistrict(district)
                return rootView
            }
        }
        return null
    }
}
