/*
 * Converts Feedback to and from a JSON object with the required string keys "id" and "name".
 * fromJson reads the keys in any order and fails in two ways: when a key holds JSON null, and,
 * after the object ends, when a key never appeared. Other keys are skipped. Because neither field
 * has a default, the constructor is called directly, with no mask or reflection.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FeedbackJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Feedback>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")
    /**
     * A non-null String adapter, so a null result must be turned into an error by the caller.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
            "id")

    override fun fromJson(reader: JsonReader): Feedback {
        var result0: String? = null
        var result1: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is rejected at once through unexpectedNull, which names the
                    // field and the reader's path. If a key repeats, the later value overwrites
                    // the earlier one.
                    result0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    result1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                            reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which is reported through
        // missingProperty only after the whole object has been consumed.
        return Feedback(
                id = result0 ?: throw Util.missingProperty("id", "id", reader),
                name = result1 ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Feedback?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    /**
     * 30 is 21 characters for the prefix, 8 for "Feedback" and 1 for ')'.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Feedback").append(')')
    }
}
