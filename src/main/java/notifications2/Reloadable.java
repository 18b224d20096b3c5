/*
 * Contract for components that can refresh their content when asked.
 */
package notifications2;

public interface Reloadable {
    void reload();
}
