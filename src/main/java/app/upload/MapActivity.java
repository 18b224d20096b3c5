/*
 * Base screen for map views. It reads the style URLs from the configuration repository in
 * onCreate, keeps the MapboxMap handed to onMapReady, and applies the simple or the satellite
 * style to it. Lifecycle callbacks are forwarded to the MapView that getCachedView finds under
 * ViewIds.mapView. The location display is switched on only once both the map and a loaded style
 * exist, either from a subclass call or from a granted permission result, and onLocationEnabled
 * then lets subclasses react.
 */
package app.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.api.ConfigurationRepository;
import app.di.ViewIds;
import app.support.AnalyticsTracker;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.talberex.common.models.Configuration;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import com.mapbox.mapboxsdk.location.LocationComponent;

public abstract class MapActivity extends BaseActivity {
    /**
     * NONE skips locking, and the value is first read in onCreate on the activity's main thread.
     * The initializer resolves the repository only on that first read.
     */
    private final Lazy configLazy =
            LazyKt.lazy(LazyThreadSafetyMode.NONE, new ConfigServiceInitializer(this, null, null));

    private MapboxMap mapboxMap;

    /**
     * Holds the current layer choice. toggleMapStyle flips it and onMapReady reads it, so a choice
     * made before the map exists is applied once the map arrives.
     */
    private MapStyle mapStyle = MapStyle.SIMPLE;
    /**
     * These are fallback URLs; onCreate replaces each one with the matching URL from the
     * configuration when that URL is non-null.
     */
    private String mapStyleUrl = "mapbox://styles/the-explorers/cjmhuk9e05xf12rmpbuqi1lrs";
    private String satelliteStyleUrl = "mapbox://styles/the-explorers/cjmgahpmkadij2rmqrhytuhxv";

    private void applyStyle(String styleUrl) {
        // Without a map the call does nothing, which is why onMapReady applies the style again.
        if (mapboxMap != null) {
            // StyleLoadedCallback localizes the labels once the new style has loaded.
            mapboxMap.setStyle(new Style.Builder()
                            .fromUri(styleUrl),
                    new StyleLoadedCallback(mapboxMap, this, styleUrl));
        }
    }

    private final ConfigurationRepository getConfig() {
        return (ConfigurationRepository) configLazy.getValue();
    }

    protected final void toggleMapStyle() {
        // Example: from SIMPLE, a call switches to SATELLITE, loads satelliteStyleUrl and logs the
        // satellite event, and the next call goes back to the plan style.
        if (mapStyle == MapStyle.SIMPLE) {
            mapStyle = MapStyle.SATELLITE;
            applyStyle(satelliteStyleUrl);
            AnalyticsTracker.INSTANCE.logEvent("Clicked", "Map_Switch_Layer_Satellite");
        } else {
            mapStyle = MapStyle.SIMPLE;
            applyStyle(mapStyleUrl);
            AnalyticsTracker.INSTANCE.logEvent("Clicked", "Map_Switch_Layer_Plan");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the first read of configLazy, so the repository lookup happens here.
        Configuration configuration = getConfig().getConfiguration();
        mapStyleUrl = configuration.getMapStyleURL() != null ? configuration.getMapStyleURL() : mapStyleUrl;
        satelliteStyleUrl = configuration.getSatelliteStyleURL() != null ? configuration.getSatelliteStyleURL() : satelliteStyleUrl;
        // Does nothing while mapboxMap is null, which it is until onMapReady runs.
        applyStyle(mapStyleUrl);
    }

    @Override
    protected void onDestroy() {
        MapView mapView = (MapView) this.getCachedView(ViewIds.mapView);
        // This null check lets destroy finish even when no map view was found.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ((MapView) this.getCachedView(ViewIds.mapView)).onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MapView) this.getCachedView(ViewIds.mapView)).onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 283 is the request code the map screens ask the permission with. An empty result
        // array means the request was interrupted. A first value of 0 is PERMISSION_GRANTED.
        if (requestCode == 283 && true ^ grantResults.length == 0 && grantResults[0] == 0) {
            this.enableLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MapView) this.getCachedView(ViewIds.mapView)).onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        ((MapView) this.getCachedView(ViewIds.mapView)).onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MapView) this.getCachedView(ViewIds.mapView)).onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MapView) this.getCachedView(ViewIds.mapView)).onStop();
    }

    private HashMap viewCache;

    // Looks up views by id once and keeps them for later calls.
    public View getCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @SuppressLint({"MissingPermission"})
    protected final void enableLocation() {
        MapboxMap mapboxMap = this.getMapboxMap();
        if (mapboxMap != null) {
            Style style = mapboxMap.getStyle();
            // A map without a style leaves location off, so the caller has to try again later.
            if (style != null) {
                LocationComponent locationComponent = mapboxMap.getLocationComponent();
                Context context = MapActivity.this.getApplicationContext();
                locationComponent.activateLocationComponent(context, style);
                LocationComponent component = mapboxMap.getLocationComponent();
                Intrinsics.checkNotNullExpressionValue(component, "it.locationComponent");
                component.setLocationComponentEnabled(true);
                this.onLocationEnabled();
            }
        }
    }

    protected final MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /**
     * Stores the map for the rest of the class, limits zoom to the range 1 to 20, turns off the
     * compass, attribution, logo and rotation gestures, and stops rotation while the user
     * pinch-zooms.
     */
    protected final void onMapReady(MapboxMap mapboxMap) {
        Intrinsics.checkNotNullParameter(mapboxMap, "mapboxMap");
        this.mapboxMap = mapboxMap;
        mapboxMap.setMinZoomPreference(1.0);
        mapboxMap.setMaxZoomPreference(20.0);
        UiSettings uiSettings = mapboxMap.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mapboxMap.uiSettings");
        uiSettings.setCompassEnabled(false);
        uiSettings = mapboxMap.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mapboxMap.uiSettings");
        uiSettings.setAttributionEnabled(false);
        uiSettings = mapboxMap.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mapboxMap.uiSettings");
        uiSettings.setDisableRotateWhenScaling(true);
        uiSettings = mapboxMap.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mapboxMap.uiSettings");
        uiSettings.setLogoEnabled(false);
        uiSettings = mapboxMap.getUiSettings();
        Intrinsics.checkNotNullExpressionValue(uiSettings, "mapboxMap.uiSettings");
        uiSettings.setRotateGesturesEnabled(false);
        // Applies whichever style mapStyle names, which covers a toggle made before the map was
        // ready and the style that onCreate could not apply.
        this.applyStyle(this.mapStyle == MapStyle.SATELLITE ? this.satelliteStyleUrl : this.mapStyleUrl);
    }

    /**
     * Hook for subclasses, empty by default, that runs right after the location component is
     * enabled.
     */
    public void onLocationEnabled() {
    }


    /**
     * Selects which of the two style URLs applyStyle receives.
     */
    public enum MapStyle {
        SIMPLE,
        SATELLITE
    }
}
