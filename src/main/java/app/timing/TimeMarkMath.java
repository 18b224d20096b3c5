package app.timing;

public final class TimeMarkMath {
    public static final long fromLongTicks(long valueAsRawLong) {
        return toTicks(valueAsRawLong);
    }

    // Shifts the value left and sets the lowest bit as a marker
    private static final long toTicks(long rawValue) {
        return Duration.fromRawValue((rawValue << 1) + 1L);
    }
}
