/*
 * Sets a base for map views built on LinearLayout. Subclasses render cities, pickup points and
 * titles and move the camera. They report map setup, address, district and pickup choices and
 * camera moves through the nullable listener properties.
 */
package map

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District

abstract class MapLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Callback a subclass can run once its map is set up; null means nobody is told.
     */
    abstract var mapOnInit: (() -> Unit)?

    abstract var selectAddressListener: ((coordinates: GeoCoordinates, availableDistricts: List<District>) -> Unit)?
    abstract var selectDistrictListener: ((district: District, address: String) -> Unit)?
    abstract var cameraMoveListener: ((address: GeoCoordinates) -> Unit)?
    abstract var selectPickupAddressListener: ((address: PickupAddress) -> Unit)?

    abstract fun showTitle(title: String)
    abstract fun showCity(city: City?)
    abstract fun showPickupAddresses(pickups: List<PickupAddress>?)

    /**
     * Points the camera at given coordinates at the given zoom level.
     */
    abstract fun moveCamera(latLng: GeoCoordinates, zoom: Float)

    /**
     * Lets the host pass Lifecycle events on so the map can follow them.
     */
    abstract fun onLifecycleEvent(event: Lifecycle.Event)
    abstract fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int)
    abstract fun initMap()
}
