/*
 * Unchecked error for when no more icons can be created; its message suggests reusing them.
 */
package app.map.errors;

public class IconLimitException extends RuntimeException {
  public IconLimitException() {
    super("Cannot create an Icon because there are already too many. Try reusing Icon objects whenever possible.");
  }
}
