/*
 * Reads and writes AutoCompleteResult JSON field by field. The options table gives the names "id",
 * "title", "description" and "viewPort" the indices 0–3 that selectName returns. Each value is
 * parsed by a delegate adapter obtained from the Moshi instance. Names not in the table are
 * skipped, and a name that appears twice keeps its last value.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AutoCompleteResultJsonAdapter(moshi: Moshi) : JsonAdapter<AutoCompleteResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "description", "viewPort")

    /**
     * The third argument names the property in the adapter's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    private val nullableCoordinatesAdapter: JsonAdapter<Coordinates?> = moshi.adapter(Coordinates::class.java, emptySet(), "viewPort")

    override fun toString(): String = "GeneratedJsonAdapter(AutoCompleteResult)"

    override fun fromJson(reader: JsonReader): AutoCompleteResult {
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var viewPort: Coordinates? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id fails here with unexpectedNull.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> description = nullableStringAdapter.fromJson(reader)
                3 -> viewPort = nullableCoordinatesAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no id key at all fails here with missingProperty; the other three fields
        // stay null when absent.
        return AutoCompleteResult(id ?: throw Util.missingProperty("id", "id", reader),
            title,
            description,
            viewPort)
    }

    override fun toJson(writer: JsonWriter, value: AutoCompleteResult?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All four names are written in a fixed order. Null values are handled by the writer's
        // serializeNulls setting.
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("viewPort")
        nullableCoordinatesAdapter.toJson(writer, value.viewPort)
        writer.endObject()
    }
}
