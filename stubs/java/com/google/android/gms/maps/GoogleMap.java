// Stand-in for the Maps SDK's map (no map renderer here): keeps its markers and camera and shows them as
// text in the map fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    TextView view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        render();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Stand-in hook: the markers placed, oldest first. */
    public List<Marker> getMarkers() {
        return markers;
    }

    void render() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            text.append(marker.getTitle()).append('\n').append(marker.getSnippet()).append('\n').append(marker.getPosition()).append("\n\n");
        }
        if (camera != null) {
            text.append("Centre ").append(camera.target).append(", zoom ").append(camera.zoom);
        }
        view.setText(text);
    }
}
