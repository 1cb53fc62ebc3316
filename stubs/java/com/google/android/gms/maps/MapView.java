// Stand-in for Google Maps (play-services-maps is not served here; a map is a renderer): plain classes under the
// names and call forms of the Maps SDK that keep markers, polygons and the camera position and draw no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;
import com.google.android.gms.maps.model.Marker;

/** A view holding a GoogleMap: draws the open info window and one tappable row per marker. */
public class MapView extends FrameLayout {
    private final FrameLayout infoWindow;
    private final LinearLayout markerRows;
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        infoWindow = new FrameLayout(context);
        markerRows = new LinearLayout(context);
        markerRows.setOrientation(LinearLayout.VERTICAL);
        content.addView(infoWindow);
        content.addView(markerRows);
        addView(content);
    }

    public void onCreate(Bundle savedInstanceState) {
        ensureMap();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Hands the map to [callback] on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(ensureMap()));
    }

    void addMarkerRow(Marker marker, String text, Runnable onTap) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setPadding(16, 16, 16, 16);
        row.setOnClickListener(v -> onTap.run());
        markerRows.addView(row);
    }

    void clearMarkerRows() {
        markerRows.removeAllViews();
    }

    void showInfoWindow(View content) {
        infoWindow.removeAllViews();
        if (content != null) infoWindow.addView(content);
    }

    private GoogleMap ensureMap() {
        if (map == null) map = new GoogleMap(this);
        return map;
    }
}
