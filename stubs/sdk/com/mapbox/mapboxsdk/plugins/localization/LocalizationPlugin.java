// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), which is not on the class path: its native
// renderer cannot run on the JVM. Only the members the app calls, doing plain work without network or native code.
package com.mapbox.mapboxsdk.plugins.localization;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

/** Points the labels of the style's symbol layers that read a name field at the chosen language's field. */
public final class LocalizationPlugin {

    private final Style style;

    public LocalizationPlugin(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.style = style;
    }

    public void setMapLanguage(MapLocale mapLocale) {
        for (Layer layer : style.getLayers()) {
            if (!(layer instanceof SymbolLayer)) {
                continue;
            }
            PropertyValue<?> textField = layer.getProperty("text-field");
            if (textField != null && textField.value instanceof Expression
                    && String.valueOf(textField.value).matches("\\[\"get\", \"name(_[a-zA-Z-]+)?\"\\]")) {
                layer.setProperties(PropertyFactory.textField(Expression.get(mapLocale.getMapLanguage())));
            }
        }
    }
}
