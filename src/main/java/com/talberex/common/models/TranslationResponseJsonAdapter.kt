/*
 * Maps a JSON object to a TranslationResponse and back through its single key "result", which may
 * be absent, null or a string.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TranslationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TranslationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "result")

    override fun toString(): String = "GeneratedJsonAdapter(TranslationResponse)"

    override fun fromJson(reader: JsonReader): TranslationResponse {
        // This stays null when "result" is absent or null, so {} and {"result":null} both give
        // TranslationResponse(null). Any other key is skipped.
        var result: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result = nullableStringAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TranslationResponse(result)
    }

    override fun toJson(writer: JsonWriter, value: TranslationResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        // A null result is written as JSON null, which the writer leaves out with its name unless
        // serializeNulls is set, giving {}.
        nullableStringAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
