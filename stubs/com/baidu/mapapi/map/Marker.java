// Stand-in for the Baidu map SDK (not served here): a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final List<Marker> overlays;

    Marker(MarkerOptions options, List<Marker> overlays) {
        this.options = options;
        this.overlays = overlays;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void remove() {
        overlays.remove(this);
    }
}
