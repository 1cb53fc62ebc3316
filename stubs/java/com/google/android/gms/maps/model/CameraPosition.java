// Stand-in for Google Maps (play-services-maps is not served here; a map is a renderer): plain classes under the
// names and call forms of the Maps SDK that keep markers, polygons and the camera position and draw no tiles.
package com.google.android.gms.maps.model;

/** Where the camera looks and how close. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Takes a null target, which the Maps SDK rejects; tilt and bearing are absent.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
