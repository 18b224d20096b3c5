/*
 * Returns the text form of another class's static value, or null when that class cannot load.
 */
package app.components;

public final class BuildInfo {
    public static String getVersion() {
        try {
            return ee.g_2.k.toString();
        } catch (NoClassDefFoundError ignored) {
            return null;
        }
    }
}
