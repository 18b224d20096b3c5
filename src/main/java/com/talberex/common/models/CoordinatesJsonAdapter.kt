/*
 * Reads and writes Coordinates JSON with one shared Location adapter for both corners. fromJson
 * records which keys appeared in a bitmask and hands it to the default-argument constructor, so an
 * absent corner falls back to its default. toJson always writes both keys. The constructor lookup
 * is cached in constructorRef after the first read.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CoordinatesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Coordinates>() {
    /**
     * Index 0 is southWest and 1 is northEast, matching the when branches and the mask bits they
     * clear.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("southWest", "northEast")

    private val nullableLocationAdapter: JsonAdapter<Location?> = moshi.adapter<Location?>(Location::class.java,
            emptySet(), "southWest")

    /**
     * Set once on first use; volatile for visibility across threads, and a race only repeats the
     * same reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Coordinates>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("Coordinates").append(')')
    }

    override fun fromJson(reader: JsonReader): Coordinates {
        var southWest: Location? = null
        var northEast: Location? = null
        // Both keys present gives -1 and -2 and -3 combined, which is -4, so neither default is
        // used; with no keys the mask stays -1 and both fields take their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    southWest = nullableLocationAdapter.fromJson(reader)
                    // Clear bit 0 so the constructor uses the read value instead of the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    northEast = nullableLocationAdapter.fromJson(reader)
                    // Clear bit 1 so the constructor uses the read value instead of the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Takes both Location values, then the int mask, then the marker that tells this synthetic
        // constructor apart from the plain one.
        val localConstructor: Constructor<Coordinates> = this.constructorRef
                ?: Coordinates::class.java.getDeclaredConstructor(Location::class.java, Location::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
                southWest,
                northEast,
                mask0,
                null
        )
    }

    /**
     * Writes both corners even when one is null, in the same order the reader expects.
     */
    override fun toJson(writer: JsonWriter, value: Coordinates?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("southWest")
        nullableLocationAdapter.toJson(writer, value.southWest)
        writer.name("northEast")
        nullableLocationAdapter.toJson(writer, value.northEast)
        writer.endObject()
    }
}
