/*
 * Base class for map annotations identified by a long id. The id alone decides ordering, equality
 * and hash code, and it stays -1 until setId is called. The MapboxMap reference is supplied from
 * outside through setMap, and onMapViewAttached is an empty hook that subclasses may override.
 */
package app.annotations;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

@Deprecated
public abstract class Annotation implements Comparable<Annotation> {
    private long id = -1;
    protected MapboxMap map;

    protected Annotation() {
    }

    @Override
    public int compareTo(Annotation annotation) {
        // Sorts by descending id, so an annotation with id 5 comes before one with id 3.
        if (this.id < annotation.getId()) {
            return 1;
        }
        return this.id > annotation.getId() ? -1 : 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof Annotation)) {
            return false;
        }
        // Any two annotations with the same id are equal, whatever their subclass or map,
        // including two that both still have id -1.
        return this.id == ((Annotation) obj).getId();
    }

    public long getId() {
        return this.id;
    }

    public int hashCode() {
        // Folds the 64-bit id into an int. For the unset id -1 the high and low halves cancel,
        // giving a hash of 0.
        return (int) (getId() ^ (getId() >>> 32));
    }

    protected MapboxMap getMap() {
        return this.map;
    }

    public void onMapViewAttached(MapView mapView) {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMap(MapboxMap map) {
        this.map = map;
    }
}
