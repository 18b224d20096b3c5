/*
 * Reads and writes an ExplorerApiKey as a JSON object whose only known key is "apiKey", a string
 * that may be null. fromJson walks the object's fields, keeps the apiKey value and skips every
 * other key. It then clears a bit in a mask to record that the key was seen, and passes that mask
 * to a reflected constructor. The constructor is looked up on first use and cached, so later reads
 * skip the reflection lookup. toJson always writes the apiKey name, even when its value is null.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class ExplorerApiKeyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ExplorerApiKey>() {
    private val options: JsonReader.Options = JsonReader.Options.of("apiKey")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            setOf(), "apiKey")
    /**
     * Volatile so a constructor cached by one thread is seen by others; if two threads race, each
     * looks it up once and stores an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<ExplorerApiKey>? = null

    override fun fromJson(reader: JsonReader): ExplorerApiKey {
        var result: String? = null
        reader.beginObject()
        // Starts with every bit set, meaning no parameter was supplied; ANDing with 0xfffffffe
        // gives -2, marking apiKey as present even when its JSON value is null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    result = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // An unrecognised key has both its name and its whole value skipped, so extra
                    // fields in the input are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Always build through the synthetic defaults constructor; the mask marks which values were read
        val localConstructor: Constructor<ExplorerApiKey> = this.constructorRef ?:
                ExplorerApiKey::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(result, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ExplorerApiKey?) {
        if (value == null) {
            // Null values are rejected here; callers must wrap the adapter with nullSafe to write
            // them.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("apiKey")
        nullableStringAdapter.toJson(writer, value.apiKey)
        writer.endObject()
    }

    /**
     * The capacity 36 is 21 characters for "GeneratedJsonAdapter(", 14 for the type name and 1 for
     * ')'.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ExplorerApiKey").append(')')
    }
}
