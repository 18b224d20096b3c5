/*
 * Converts HomeResult to and from a JSON object with the two required array keys "editos" and
 * "results". A single adapter for List<Document>, obtained from the Moshi instance, reads and
 * writes both arrays. The element conversion is left to whatever Document adapter that instance
 * provides. A key holding null, or a key that is absent, makes fromJson throw. Any extra keys are
 * skipped.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class HomeResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HomeResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("editos", "results")
    /**
     * Types.newParameterizedType builds the List<Document> type so that Moshi resolves a list
     * adapter rather than a raw List one.
     */
    private val listOfDocumentAdapter: JsonAdapter<List<Document>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Document::class.java), setOf(),
            "editos")

    override fun fromJson(reader: JsonReader): HomeResult {
        var result0: List<Document>? = null
        var result1: List<Document>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for the array throws at once; an empty array [] is accepted and
                    // gives an empty list.
                    result0 = listOfDocumentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("editos",
                            "editos", reader)
                }
                1 -> {
                    result1 = listOfDocumentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
                            "results", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both lists must have been read by now, or missingProperty reports the first one that is
        // absent, checking editos before results.
        return HomeResult(
                editos = result0 ?: throw Util.missingProperty("editos", "editos", reader),
                results = result1 ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: HomeResult?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("editos")
        // Both arrays are written in full through the same list adapter, editos first.
        listOfDocumentAdapter.toJson(writer, value.editos)
        writer.name("results")
        listOfDocumentAdapter.toJson(writer, value.results)
        writer.endObject()
    }

    /**
     * 32 is 21 characters for the prefix, 10 for "HomeResult" and 1 for ')'.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("HomeResult").append(')')
    }
}
