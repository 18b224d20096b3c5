/*
 * Unchecked exception for an invalid map argument, carrying the caller's message.
 */
package app.map.errors;

public class MapArgumentException extends RuntimeException {
  public MapArgumentException(String message) {
    super(message);
  }
}
