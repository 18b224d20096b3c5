package app.timing

import java.util.concurrent.TimeUnit

abstract class TimeSource(unit: TimeUnit) {
    /**
     * Each mark starts at the current reading with a zero offset.
     */
    open fun mark(): TimeMark = ReadingMark(readTime(), this, Duration.zero())

    protected abstract fun readTime(): Long

    // Mark taken at a reading of the owning source, with an offset
    private class ReadingMark(reading: Long, source: TimeSource, offset: Long) : TimeMark()
}
