/*
 * Finds a geographic center for a list of Mapbox LatLng points, working on a sphere rather than
 * with plain averages of degrees. This way points on both sides of the antimeridian do not pull
 * the center to the opposite side of the globe. Null or empty input gives null.
 */
package app.support;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Iterator;
import java.util.List;

public final class GeometryUtils {
    public static final GeometryUtils INSTANCE = new GeometryUtils();

    private GeometryUtils() {
    }

    private final double toRadians(double degrees) {
        return (degrees * 3.141592653589793d) / 180;
    }

    private final double toDegrees(double radians) {
        return (radians * 180) / 3.141592653589793d;
    }

    // averages the points as 3D unit vectors and converts the mean back to lat/lng
    public static LatLng centroid(List<? extends LatLng> coordinates) {
        if (coordinates == null || coordinates.isEmpty()) {
            return null;
        }
        double x = 0;
        double y = 0;
        double z = 0;
        for (Iterator<? extends LatLng> it = coordinates.iterator(); it.hasNext(); ) {
            LatLng latLng = it.next();
            double latRadian = INSTANCE.toRadians(latLng.getLatitude());
            double lngRadian = INSTANCE.toRadians(latLng.getLongitude());
            x += Math.cos(latRadian) * Math.cos(lngRadian);
            y += Math.cos(latRadian) * Math.sin(lngRadian);
            z += Math.sin(latRadian);
        }
        double avgX = x / coordinates.size();
        double avgY = y / coordinates.size();
        double avgZ = z / coordinates.size();
        // atan2 of z over the horizontal length gives the latitude, and atan2(y, x) gives the
        // longitude. Two equator points at longitudes 179 and -179 give x close to -2 and y close
        // to 0, so the result is longitude ±180 rather than 0.
        return new LatLng(INSTANCE.toDegrees(Math.atan2(avgZ, Math.sqrt((avgX * avgX) + (avgY * avgY)))), INSTANCE.toDegrees(Math.atan2(avgY, avgX)));
    }

}
