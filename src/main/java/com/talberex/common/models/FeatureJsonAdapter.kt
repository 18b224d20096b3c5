/*
 * Converts a Feature to and from a JSON object with the keys "image" and "text", both nullable
 * strings. fromJson reads the keys in any order and gives each one its own bit in a mask when it
 * is present. Unknown keys are skipped. The object is then built through a reflected constructor,
 * cached after first use, that takes both values, the mask and a marker. toJson writes both keys
 * in a fixed order.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class FeatureJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Feature>() {
    private val options: JsonReader.Options = JsonReader.Options.of("image", "text")
    /**
     * One nullable String adapter serves both fields, since both have the same type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            setOf(), "image")
    @Volatile
    private var constructorRef: Constructor<Feature>? = null

    override fun fromJson(reader: JsonReader): Feature {
        var result0: String? = null
        var result1: String? = null
        reader.beginObject()
        // Bit 0 stands for image and bit 1 for text. Reading both gives -1 AND 0xfffffffe AND
        // 0xfffffffd = -4, while reading only image leaves -2, so text keeps its default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    result0 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    result1 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Always build through the synthetic defaults constructor; the mask marks which values were read
        val localConstructor: Constructor<Feature> = this.constructorRef ?:
                Feature::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker parameter; the mask decides which of result0 and
        // result1 are used and which are replaced by defaults.
        return localConstructor.newInstance(result0, result1, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: Feature?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    /**
     * 29 is 21 characters for the prefix, 7 for "Feature" and 1 for ')'.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Feature").append(')')
    }
}
