// Stand-in for Google Maps (play-services-maps is not served here; a map is a renderer): plain classes under the
// names and call forms of the Maps SDK that keep markers, polygons and the camera position and draw no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A move of the camera: to a point, a zoom, or so that some bounds are in view. */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (bounds != null) {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            float fit = span <= 0 ? 21f : (float) Math.min(21.0, Math.log(360.0 / span) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), fit);
        }
        return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
    }
}
