/*
 * Fills the map's default info window frame with the details of a pickup address. It finds the
 * address whose id, as text, equals the marker snippet and binds it through
 * PickupAddressViewHolder. When no address matches, no custom contents are supplied.
 */
package app.geomap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.foodsoul.data.dto.PickupAddress
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.GoogleMap
import pickup.ui.PickupAddressViewHolder
import ru.foodsoul.c7802.R

class PickupInfoWindowAdapter(private val context: Context, private val pickups: List<PickupAddress>
) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? {
        // Returning null keeps the default window frame, so only getInfoContents supplies the
        // content.
        return null
    }

    override fun getInfoContents(marker: Marker): View? {
        // addPickupMarkers stores the address id as text in the snippet; a marker without a
        // snippet matches nothing here.
        val id = marker.getSnippet()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The LinearLayout supplies layout params during inflation, but the view is not attached
        // to it.
        val markerView = inflater.inflate(R.layout.custom_map_marker, LinearLayout(context), false)
        val address = pickups.firstOrNull {
            id == it.id.toString()
        }
        if (address != null) {
            val viewHolder = PickupAddressViewHolder(markerView)
            viewHolder.bindAddress(address)
            return viewHolder.rootView
        }
        return null
    }
}
