// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), which is not on the class path: its native
// renderer cannot run on the JVM. Only the members the app calls, doing plain work without network or native code.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource extends Source {

    private final GeoJsonOptions options;
    private final FeatureCollection featureCollection;

    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        super(id);
        this.featureCollection = features;
        this.options = options;
    }

    public FeatureCollection getFeatureCollection() {
        return featureCollection;
    }
}
