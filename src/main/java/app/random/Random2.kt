package app.random

import app.platform.Platform

import java.io.Serializable

/**
 * A generator of random numbers. The [Default] companion delegates every call to the platform's default generator.
 */
abstract class Random2 {

    /**
     * Returns an Int whose lowest [bitCount] bits are random.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * Returns a random Int number.
     */
    abstract fun nextInt2(): Int

    /**
     * Returns a random Int number between 0 (inclusive) and [until] (exclusive).
     */
    abstract fun nextIntUntil(until: Int): Int

    /**
     * Returns a random Int number between [from] (inclusive) and [until] (exclusive).
     */
    open fun nextIntInRange(from: Int, until: Int): Int {
        RandomUtils.checkRangeBounds(from, until)

        val diff = until - from

        if (diff > 0 || diff == Int.MIN_VALUE) {
            val offset = if ((diff and -diff) == diff) { // diff is a power of 2
                nextBits(RandomUtils.log2(diff))
            } else {
                var bits: Int
                var r: Int
                do {
                    bits = nextInt2() ushr 1
                    r = bits % diff
                } while (bits - r + (diff - 1) < 0) // retry values from the biased tail
                r
            }
            return from + offset
        } else {
            while (true) {
                val rnd = nextInt2()
                if (from <= rnd && rnd < until) {
                    return rnd
                }
            }
        }
    }

    /**
     * The default random number generator, using the platform-specific default implementation.
     */
    companion object Default : Random2(), Serializable {
        private val defaultRandom: Random2 = Platform.implementation.defaultRandom()

        // Serializes as a marker that resolves back to this instance
        private fun writeReplace(): Any = SerializedDefault

        override fun nextBits(bitCount: Int): Int = defaultRandom.nextBits(bitCount)
        override fun nextInt2(): Int = defaultRandom.nextInt2()
        override fun nextIntUntil(until: Int): Int = defaultRandom.nextIntUntil(until)
        override fun nextIntInRange(from: Int, until: Int): Int = defaultRandom.nextIntInRange(from, until)

        /**
         * Resolves to the [Default] instance on deserialization.
         */
        @SerialVersionUID(value = 0L)
        private object SerializedDefault : Serializable {
            private fun readResolve(): Any = Default
        }
    }
}
