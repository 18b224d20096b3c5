/*
 * Turns a JSON object into a Link and back through the keys "title" and "url". Both fields share
 * one String adapter that accepts null, so neither key is required and any other key is skipped.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class LinkJsonAdapter(moshi: Moshi) : JsonAdapter<Link>() {
    /**
     * The order of these keys matters: selectName returns 0 for "title" and 1 for "url", and the
     * when below branches on those numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    override fun toString(): String = "GeneratedJsonAdapter(Link)"

    override fun fromJson(reader: JsonReader): Link {
        var title: String? = null
        var url: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = nullableStringAdapter.fromJson(reader)
                1 -> url = nullableStringAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Link(title,
            url)
    }

    override fun toJson(writer: JsonWriter, value: Link?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        // A null title is written as JSON null, and Moshi's writer drops it together with its name
        // unless serializeNulls is on, so Link(null, "x") gives {"url":"x"}.
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
