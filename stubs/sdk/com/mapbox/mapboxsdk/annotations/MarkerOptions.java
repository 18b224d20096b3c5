// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), which is not on the class path: its native
// renderer cannot run on the JVM. Only the members the app calls, doing plain work without network or native code.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Builds one marker; getMarker() returns the same marker each time, as in the SDK. */
public final class MarkerOptions {

    private LatLng position;
    private Icon icon;
    private Marker marker;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public Marker getMarker() {
        if (marker == null) {
            marker = new Marker(position, icon);
        }
        return marker;
    }
}
