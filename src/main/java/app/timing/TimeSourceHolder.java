/*
 * A singleton that hands markNow and toString to the shared MonotonicTimeSource, so every mark it
 * returns measures elapsed nanoTime from the moment it was taken.
 */
package app.timing;

import kotlin.time.TimeMark;

public final class TimeSourceHolder {
    public static final TimeSourceHolder INSTANCE = new TimeSourceHolder();
    private final MonotonicTimeSource source = MonotonicTimeSource.INSTANCE;

    private TimeSourceHolder() {
    }

    public TimeMark markNow() {
        return source.markNow();
    }

    @Override
    public String toString() {
        return source.toString();
    }
}
