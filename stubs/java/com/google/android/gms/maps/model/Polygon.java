// Stand-in for Google Maps (play-services-maps is not served here; a map is a renderer): plain classes under the
// names and call forms of the Maps SDK that keep markers, polygons and the camera position and draw no tiles.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polygon on the map. */
public final class Polygon {
    private final List<LatLng> points;
    private final int fillColor;
    private boolean clickable;
    private Object tag;

    /**
     * Public only here, unlike the Maps SDK; stroke width and colour are dropped.
     */
    public Polygon(PolygonOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
        this.clickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
