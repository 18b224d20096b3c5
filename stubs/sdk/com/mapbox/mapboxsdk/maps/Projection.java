// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), which is not on the class path: its native
// renderer cannot run on the JVM. Only the members the app calls, doing plain work without network or native code.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/** Web Mercator (512 px tiles) around the camera target, centred in the map view. */
public class Projection {

    private static final double TILE_SIZE = 512;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, mapboxMap.getCameraPosition().zoom);
    }

    private static double worldX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double worldY(double latitude, double worldSize) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize();
        double x = worldX(location.getLongitude(), size) - worldX(camera.target.getLongitude(), size);
        double y = worldY(location.getLatitude(), size) - worldY(camera.target.getLatitude(), size);
        return new PointF((float) (x + mapView.getWidth() / 2.0), (float) (y + mapView.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize();
        double x = worldX(camera.target.getLongitude(), size) + point.x - mapView.getWidth() / 2.0;
        double y = worldY(camera.target.getLatitude(), size) + point.y - mapView.getHeight() / 2.0;
        double longitude = x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
