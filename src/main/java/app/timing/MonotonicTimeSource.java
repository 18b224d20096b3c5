/*
 * A single shared time source that reads System.nanoTime in nanoseconds. AbstractLongTimeSource
 * turns these readings into TimeMarks, and the private constructor leaves INSTANCE as the only
 * instance.
 */
package app.timing;

import java.util.concurrent.TimeUnit;

import kotlin.time.AbstractLongTimeSource;
import kotlin.time.DurationUnit;

public final class MonotonicTimeSource extends AbstractLongTimeSource {
    public static final MonotonicTimeSource INSTANCE = new MonotonicTimeSource();

    private MonotonicTimeSource() {
        super(DurationUnit.NANOSECONDS);
    }

    @Override
    protected long read() {
        // nanoTime has no fixed origin, so only the difference between two readings means
        // anything.
        return System.nanoTime();
    }

    @Override
    public String toString() {
        return "TimeSource(System.nanoTime())";
    }
}
