// Stand-in for Google Maps (play-services-maps is not served here; a map is a renderer): plain classes under the
// names and call forms of the Maps SDK that keep markers, polygons and the camera position and draw no tiles.
package com.google.android.gms.maps;

/** The map's own controls; kept, not drawn. */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
