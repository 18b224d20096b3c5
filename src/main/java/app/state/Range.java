/*
 * Immutable pair of int bounds, given min first and then max.
 */
package app.state;

public class Range {
    public final int max;
    public final int min;

    public Range(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
