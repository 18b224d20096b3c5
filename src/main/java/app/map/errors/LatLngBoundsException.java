/*
 * Unchecked error reporting that bounds cannot be built from the given item count.
 */
package app.map.errors;

public class LatLngBoundsException extends RuntimeException {
  public LatLngBoundsException(int itemsSize) {
    super("Cannot create a LatLngBounds from " + itemsSize + " items");
  }
}
