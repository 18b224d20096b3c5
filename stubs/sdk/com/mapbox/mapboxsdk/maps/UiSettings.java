// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), which is not on the class path: its native
// renderer cannot run on the JVM. Only the members the app calls, doing plain work without network or native code.
package com.mapbox.mapboxsdk.maps;

/** Keeps the settings; there is no compass, logo, attribution or gesture handling to apply them to. */
public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean attributionEnabled = true;
    private boolean logoEnabled = true;
    private boolean disableRotateWhenScaling = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    public void setAttributionEnabled(boolean attributionEnabled) {
        this.attributionEnabled = attributionEnabled;
    }

    public void setLogoEnabled(boolean logoEnabled) {
        this.logoEnabled = logoEnabled;
    }

    public void setDisableRotateWhenScaling(boolean disableRotateWhenScaling) {
        this.disableRotateWhenScaling = disableRotateWhenScaling;
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        this.rotateGesturesEnabled = rotateGesturesEnabled;
    }
}
