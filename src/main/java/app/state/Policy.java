/*
 * Interface exposing an EnabledFlag and a Range; TimedPolicy implements it.
 */
package app.state;

public interface Policy {
    EnabledFlag getFlag();

    Range getRange();
}
