/*
 * Shows a Google MapView for picking a location, with a city's districts drawn as colored polygons
 * with label markers, or with pickup-point markers. Camera moves and taps on districts or pickups
 * are reported through the overridden listener properties. A host forwards lifecycle events to
 * onLifecycleEvent and calls initMap. The GoogleMap arrives asynchronously, is stored in googleMap
 * and set up by setupMap, and then mapOnInit signals that moveCamera, setMapPadding, showCity and
 * showPickupAddresses can act, since each does nothing while googleMap is null.
 */
package app.geomap

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import app.android.ext.CollectionUtils
import app.android.ext.bindChildView
import app.geo.GeoMapUtils
import app.prefs.MapConfig
import app.time.ScreenSize
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import map.MapLayout
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.PolygonOptions
import ru.foodsoul.c7802.R

class GeolocationMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : MapLayout(context, attrs, defStyleAttr) {

    /**
     * Set once MapView.onCreate has run from ON_CREATE, so repeated ON_CREATE events are ignored.
     * initMap checks it to decide whether to create and start the view itself.
     */
    private var mapInitialized = false
    override var cameraMoveListener: ((GeoCoordinates) -> Unit)? = null
    override var selectAddressListener: ((GeoCoordinates, List<District>) -> Unit)? =
        null
    override var selectDistrictListener: ((District, String) -> Unit)? = null
    override var selectPickupAddressListener: ((PickupAddress) -> Unit)? = null
    override var mapOnInit: (() -> Unit)? = null

    private val geolocationGoogleMap: MapView by bindChildView(R.id.geolocationGoogleMap)

    private var googleMap: GoogleMap? = null
    private var markers: List<Marker> = emptyList()
    /**
     * The last orientation the map height was set for. -1 matches no Configuration orientation, so
     * the first updateMapHeight call always applies a height.
     */
    private var orientation : Int = -1

    init {
        inflate(context, R.layout.custom_dialog_geolocation_google_map, this)
    }

    override fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                if (mapInitialized) return
                geolocationGoogleMap.onCreate(null)
                mapInitialized = true
            }
            Lifecycle.Event.ON_START -> geolocationGoogleMap.onStart()
            Lifecycle.Event.ON_RESUME -> geolocationGoogleMap.onResume()
            Lifecycle.Event.ON_PAUSE -> geolocationGoogleMap.onPause()
            Lifecycle.Event.ON_STOP -> geolocationGoogleMap.onStop()
            Lifecycle.Event.ON_DESTROY -> geolocationGoogleMap.onDestroy()
            else -> Unit
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateMapHeight(newConfig?.orientation)
    }

    /**
     * Sets the MapView height to the full screen height in pixels. This happens only when the
     * orientation differs from the last one handled and the view's params are LinearLayout params;
     * a null orientation changes nothing.
     */
    private fun updateMapHeight(orientationNow: Int?) {
        orientationNow?.let {
            if (orientation != orientationNow) {
                val layoutParams = geolocationGoogleMap.layoutParams
                (layoutParams as? LinearLayout.LayoutParams)?.height = ScreenSize.heightPx(context)
                orientation = orientationNow
            }
        }
    }

    override fun initMap() {
        // When no ON_CREATE has reached the view yet, it is created and started here so that
        // getMapAsync can deliver a map.
        if (!mapInitialized) {
            geolocationGoogleMap.onCreate(null)
            geolocationGoogleMap.onStart()
        }
        updateMapHeight(context.resources.configuration.orientation)
        // The map is requested from a runnable posted to the view's queue, so the request runs
        // after work already queued on the UI thread.
        geolocationGoogleMap.post {
            geolocationGoogleMap.getMapAsync { googleMap ->
                this.googleMap = googleMap
                setupMap(googleMap)
                mapOnInit?.invoke()
            }
        }
    }

    override fun moveCamera(latLng: GeoCoordinates, zoom: Float) {
        googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(latLng.latitude, latLng.longitude), zoom)
        )
    }

    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        googleMap?.setPadding(left, top, right, bottom)
    }

    private fun setupMap(googleMap: GoogleMap) {
        googleMap.uiSettings.setMapToolbarEnabled(false)
        // The my-location layer needs a granted location permission; otherwise the Maps SDK throws
        // SecurityException.
        googleMap.setMyLocationEnabled(true)
        googleMap.setMapStyle(MapStyleOptions(MapConfig.mapStyleJson()))

        setupCameraIdleListener(googleMap)
    }

    private fun setupCameraIdleListener(googleMap: GoogleMap) {
        // Fires after each pan, zoom or programmatic move settles, and reports the map's center
        // point to cameraMoveListener.
        googleMap.setOnCameraIdleListener {
            val cameraTarget = googleMap.cameraPosition.target
            cameraMoveListener?.invoke(GeoCoordinates(cameraTarget.latitude, cameraTarget.longitude))
        }
    }

    override fun showTitle(title: String) {
        // Only markers stored by showPickupAddresses are searched, so district label markers never
        // match here; with no match nothing happens.
        val marker = markers.find { title == it.title }
        marker?.let {
            it.showInfoWindow()
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    override fun showCity(city: City?) {
        googleMap?.let { googleMap ->
            val districts = city?.districts
            val districtCenters = mutableListOf<LatLng>()

            districts?.forEach { district ->
                val name = district.name
                val color = (district.polygons?.color
                    ?: "FFFFFF") //белый цвета по умолчанию
                // Each coordinate ring becomes its own polygon with its own centroid label, so a
                // district with three rings gets three labels. The fill puts alpha 40 before the
                // hex color, so FF0000 gives stroke #FF0000 and fill #40FF0000, about 25 percent
                // opaque.
                district.polygons?.coordinates?.forEach { polygon ->
                    val polygonOptions = PolygonOptions()
                        .strokeWidth(3f)
                        .strokeColor(Color.parseColor("#$color"))
                        .fillColor(Color.parseColor("#40$color"))
                        .apply {
                            // Each vertex is read as a [latitude, longitude] pair.
                            polygon.forEach { vertex ->
                                val latitude = vertex[0].toDouble()
                                val longitude = vertex[1].toDouble()
                                add(LatLng(latitude, longitude))
                            }
                        }

                    // The label goes at the centroid of the vertices just added.
                    val center = GeoMapUtils.polygonCentroid(polygonOptions.points.map {
                        GeoCoordinates(it.latitude, it.longitude)
                    })

                    LatLng(center.latitude, center.longitude).also {
                        districtCenters.add(it)
                        val markerOptions = MapUtils.buildMarkerOptions(
                            context = context,
                            position = MapUtils.toGeoCoordinates(it),
                            title = name,
                            textSize = 15,
                            paddingDP = 12,
                            color = Color.parseColor("#$color"),
                            tag = district.id.toString()
                        )
                        markerOptions?.let {
                            val marker = googleMap.addMarker(it)
                            // The tag is replaced by the district id as an Int, which the marker
                            // click listener below needs for its is Int check.
                            marker?.tag = district.id
                        }
                    }

                    googleMap.addPolygon(polygonOptions).apply {
                        tag = district.id //будем строить которкие ссылки на district id для простоты их использования при клике на полигон
                        // Polygons ignore taps unless they are clickable, so without this the
                        // polygon click listener would never fire.
                        isClickable = true
                    }
                }
            }

            districts?.let {
                // Info windows of markers are then built by DistrictInfoWindowAdapter from this
                // city's districts.
                googleMap.setInfoWindowAdapter(DistrictInfoWindowAdapter(context, districts))
            }

            //обработка событий на маркеры районов
            googleMap.setOnMarkerClickListener { marker ->
                //отображаем (показываем) сведения (ws) об маркере по району
                marker.showInfoWindow()
                val districtID = marker.tag
                val district = districts?.firstOrNull { districtID is Int && it.id == districtID }
                district?.apply {
                    selectDistrictListener?.invoke(district, "FROM_POPUP")
                }
                // Returning true consumes the tap, so the SDK neither centers the camera nor opens
                // the info window by itself. That is why showInfoWindow is called explicitly
                // above.
                true
            }

            //обработка событий на полигоны районов
            googleMap.setOnPolygonClickListener { polygon ->
                //получаем район по полигону
                val districtID = polygon.tag
                if (districtID is Int) {
                    districts?.firstOrNull { it.id == districtID }?.apply {
                        selectDistrictListener?.invoke(this, "FROM_POLYGON")
                    }
                }
            }
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    override fun showPickupAddresses(pickups: List<PickupAddress>?) {
        // GoogleMap holds only one marker click listener, so whichever of showCity and
        // showPickupAddresses ran last decides how marker taps are handled.
        googleMap?.let { googleMap ->
            if (pickups != null && CollectionUtils.isNotEmpty(pickups)) {
                // A null or empty list leaves the markers list unchanged; otherwise it is replaced
                // by the pickup markers just added.
                markers =
                    MapUtils.addPickupMarkers(context, googleMap, pickups)
            }
            //обработка событий на маркеры
            googleMap.setOnMarkerClickListener { marker ->
                //отображаем (показываем) сведения (ws) об маркере точки самовывоза
                marker.showInfoWindow()
                val pickUpId = marker.tag
                // Pickup markers are matched by an Int tag equal to the pickup id. A tap on a
                // marker with no matching pickup only shows its info window.
                val pickup = pickups?.firstOrNull { pickUpId is Int && it.id == pickUpId }
                pickup?.apply {
                    selectPickupAddressListener?.invoke(this)
                }
                true
            }
        }
    }
}
