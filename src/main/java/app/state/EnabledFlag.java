/*
 * Immutable wrapper around a single boolean that is set once at construction.
 */
package app.state;

public class EnabledFlag {
    public final boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
