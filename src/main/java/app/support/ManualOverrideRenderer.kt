package app.support

/**
 * A renderer whose adaptive track can be chosen by hand: the (track, group) pair picked in the
 * track list, or null for automatic selection.
 */
interface ManualOverrideRenderer {
    fun getAdaptiveVideoOverride(): Pair<Int, Int>?

    fun setAdaptiveVideoOverride(override: Pair<Int, Int>?)
}
