/*
 * Offers map helpers that convert between GeoCoordinates and LatLng, build text and pickup
 * markers, and obtain one device location. addPickupMarkers places a tinted pin per valid address,
 * installs an info window adapter keyed by marker snippet, and then frames the camera.
 * requestLocation delivers the last known location if the client has one. Otherwise it starts
 * high-accuracy updates through notifyLocation, and a callback that removes itself after its first
 * result. Both coordinate converters map null to (0, 0) instead of returning null.
 */
package app.geomap

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import app.android.ext.getAccentColor
import app.geo.BitmapUtils
import app.geo.GeoMapUtils
import app.prefs.SettingsPreferences
import app.time.ScreenSize
import com.foodsoul.data.dto.PickupAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import geometry.PolyUtil
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import ru.foodsoul.c7802.R

object MapUtils {

    // Passes the received location on and then unregisters itself from the client
    private class CurrentLocationCallback(
        private val locationListener: (Location) -> Unit,
        private val fusedLocationClient: FusedLocationProviderClient
    ) : LocationCallback() {

        /**
         * Holds a reference to this same callback so onLocationResult can pass it to
         * removeLocationUpdates; requestLocation sets it right after construction, and while it is
         * null the updates are never removed.
         */
        var self: LocationCallback? = null

        override fun onLocationResult(locationResult: LocationResult) {
            // The listener runs only when the result has a location, but the removal below happens
            // either way, so a result without a location still ends the updates.
            locationResult.getLastLocation()?.let(locationListener)
            self?.let(fusedLocationClient::removeLocationUpdates)
        }
    }

    fun buildMarkerOptions(
        context: Context?,
        position: GeoCoordinates?,
        title: String?,
        paddingDP: Int,
        textSize: Int,
        color: Int,
        tag: String
    ): MarkerOptions? {
        // A null from createTextMarker makes the whole method return null, so callers must handle
        // a missing MarkerOptions.
        val textMarkerInfo = GeoMapUtils.createTextMarker(context, position, title, paddingDP, textSize, color)
            ?: return null
        val options = MarkerOptions()
            .position(toLatLng(textMarkerInfo.location))
            .icon(BitmapDescriptorFactory.fromBitmap(textMarkerInfo.bitmap))
            .anchor(0.5f, 1f)
        // The tag becomes the snippet only outside geolocation mode; in geolocation mode the
        // snippet stays unset.
        if (!SettingsPreferences.instance.isGeolocationMode) {
            return options.snippet(tag)
        }
        return options
    }

    /**
     * A null input gives LatLng(0.0, 0.0), not null, so callers cannot tell a missing position
     * from the point at (0, 0).
     */
    fun toLatLng(coordinates: GeoCoordinates?): LatLng {
        return coordinates?.let {
            LatLng(it.latitude, it.longitude)
        }
            ?: LatLng(.0, .0)
    }

    @SuppressLint("MissingPermission")
    fun requestLocation(
        context: Context,
        locationListener: (Location) -> Unit
    ) {
        // The settings check runs before the permission check, so it happens even when the method
        // later returns without asking for a location.
        LocationSettingsChecker(
            context
        ).checkLocationSettings()
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        val locationRequest: LocationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Updates are requested every 10 000 ms and accepted as often as every 5 000 ms, but the
        // callback stops them after its first result.
        locationRequest.interval = 10 * 1000
        locationRequest.fastestInterval = 5 * 1000

        val locationCallback = CurrentLocationCallback(locationListener, fusedLocationClient)
        // Without this self-reference the callback could not unregister itself.
        locationCallback.self = locationCallback

        // Without location permission the method returns silently and the listener is never
        // called.
        if (GeoMapUtils.lacksLocationPermission(context)) return

        // Only the success path is handled; if the last-location task fails, the listener is not
        // called.
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location ->
                notifyLocation(
                    locationListener,
                    fusedLocationClient,
                    locationRequest,
                    locationCallback,
                    location
                )
            }
    }

    /**
     * Mirrors toLatLng, so a null input becomes GeoCoordinates(0.0, 0.0).
     */
    fun toGeoCoordinates(latLng: LatLng?): GeoCoordinates {
        return latLng?.let {
            GeoCoordinates(it.latitude, it.longitude)
        }
            ?: GeoCoordinates(.0, .0)
    }

    fun isInsidePolygon(point: GeoCoordinates, points: ArrayList<GeoCoordinates>): Boolean {
        // Each GeoCoordinates vertex is converted to LatLng, and the final true asks for geodesic
        // edges.
        return PolyUtil.containsLocation(
            point.latitude, point.longitude,
            points.map { LatLng(it.latitude, it.longitude) },
            true
        )
    }

    @SuppressLint("PotentialBehaviorOverride")
    fun addPickupMarkers(context: Context, googleMap: GoogleMap, addresses: List<PickupAddress>): List<Marker> {
        // An empty list returns before the info window adapter is set or the camera moves.
        if (addresses.isEmpty()) {
            return emptyList()
        }

        val markers = arrayListOf<Marker>()
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_mappin_wide)
        drawable?.setTint(context.getAccentColor())
        val image = drawable?.let {
            BitmapUtils.toBitmap(it)
        }

        val builder = LatLngBounds.builder()
        for (address in addresses) {
            val lat = address.latitude
            val lng = address.longitude
            // A null or exactly zero latitude or longitude drops the address, so latitude 0 with
            // longitude 30 gets no marker.
            if (lat == null || lat == .0f || lng == null || lng == .0f) {
                continue
            }
            val addressLatLng = LatLng(lat.toDouble(), lng.toDouble())
            builder.include(addressLatLng)
            // The snippet holds the id as text, which PickupInfoWindowAdapter compares to find the
            // address.
            val options = MarkerOptions().position(addressLatLng).snippet(address.id.toString())
            // If the drawable could not be loaded, the marker keeps the default icon.
            image?.let {
                options.icon(BitmapDescriptorFactory.fromBitmap(it))
            }

            val marker = googleMap.addMarker(options)
            if (marker != null) {
                marker.setTag(address.id)
                markers.add(marker)
            }
        }

        // The adapter receives every address, including any skipped above; lookups only match the
        // ids of markers that were added.
        googleMap.setInfoWindowAdapter(PickupInfoWindowAdapter(context, addresses))

        val height = context.resources.getDimensionPixelOffset(R.dimen.about_camera_height)
        // The padding is 10% of the camera height, so a height of 400 px gives 40 px.
        val padding = height * .1
        val width = ScreenSize.getWidth(context)
        // Two or more markers fit the included bounds. One marker centres at zoom 15. With none,
        // the camera does not move, and build() is never called on an empty builder.
        if (markers.size > 1) {
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding.toInt())
            )
        } else if (markers.size == 1) {
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(markers[0].getPosition(), 15f)
            )
        }

        return markers
    }

    private fun notifyLocation(
        locationListener: (Location) -> Unit,
        fusedLocationClient: FusedLocationProviderClient,
        locationRequest: LocationRequest,
        locationCallback: LocationCallback,
        location: Location?
    ) {
        if (location != null) {
            locationListener(location)
        } else {
            // Updates are delivered on the main looper; the CurrentLocationCallback passes the
            // first location on and stops the updates.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        }
    }
}
