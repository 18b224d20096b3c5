/*
 * Fluent builder base for markers. Each setter stores one field and returns self(), so a chain of
 * calls keeps the concrete subclass type T. A subclass must supply self(), returning this same
 * object, build(), which creates the marker U from the stored fields, and the Parcelable methods.
 */
package app.annotations;

import android.os.Parcelable;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.geometry.LatLng;

@Deprecated
public abstract class AnnotationOptions<U extends Marker, T extends AnnotationOptions<U, T>> implements Parcelable {
    protected LatLng position;
    protected Icon icon = null;
    protected String title = null;
    protected String snippet = null;

    public abstract U build();

    public abstract T self();

    public T setIcon(Icon icon) {
        this.icon = icon;
        return self();
    }

    public T setPosition(LatLng latLng) {
        this.position = latLng;
        return self();
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public T setSnippet(String snippet) {
        this.snippet = snippet;
        return self();
    }
}
