/*
 * Policy whose timestamp, client options, range and flag are all fixed at construction. It adds
 * getters and a time comparison.
 */
package app.state;

public class TimedPolicy implements Policy {
    private final EnabledFlag flag;
    private final ClientOptions options;
    private final Range range;
    private final long timestamp;

    public TimedPolicy(long timestamp, ClientOptions clientOptions, Range range, EnabledFlag enabledFlag, int unusedFirst, int unusedSecond) {
        this.timestamp = timestamp;
        this.options = clientOptions;
        this.range = range;
        this.flag = enabledFlag;
    }

    @Override
    public EnabledFlag getFlag() {
        return this.flag;
    }

    @Override
    public Range getRange() {
        return this.range;
    }

    public ClientOptions getOptions() {
        return this.options;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The comparison is strict: with a timestamp of 100, isBefore(100) is false and isBefore(101)
     * is true.
     */
    public boolean isBefore(long time) {
        return this.timestamp < time;
    }
}
