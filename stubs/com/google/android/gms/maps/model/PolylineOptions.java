// Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions: a line to add.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... latLngs) {
        points.addAll(Arrays.asList(latLngs));
        return this;
    }

    /**
     * color and width are ignored here. Google Maps keeps both for drawing the line.
     */
    public PolylineOptions color(int argb) {
        return this;
    }

    public PolylineOptions width(float pixels) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
