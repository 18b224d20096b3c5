/*
 * Holds a mutable optional index and an optional pair of ints, which clear() resets to null, under
 * three subclasses.
 */
package app.support

sealed class Bounds private constructor(
    var index: Int? = null,
    var range: Pair<Int, Int>? = null
) {
    fun clear() {
        range = null
        index = null
    }

    class Unbounded : Bounds()
    class Initial : Bounds()
    class Single : Bounds()
}
