/*
 * Unchecked exception for a map in an invalid state, carrying the caller's message.
 */
package app.map.errors;

public class MapStateException extends RuntimeException {
  public MapStateException(String message) {
    super(message);
  }
}
