/*
 * Converts DiagnosticRepository.DiagnosticBody, a single required map under the key "datas", to
 * and from a JSON object.
 */
package com.talberex.common.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class DiagnosticRepository_DiagnosticBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiagnosticRepository.DiagnosticBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("datas")
    /**
     * The values are typed Any, so Moshi reads them as untyped JSON: objects become maps, arrays
     * become lists, numbers become Double, and strings, booleans and null stay as they are.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), setOf(),
            "datas")

    override fun fromJson(reader: JsonReader): DiagnosticRepository.DiagnosticBody {
        var datas: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The whole nested object is read in one call. "datas": null is rejected here,
                // while a missing key is rejected after endObject.
                0 -> datas = mapOfStringAnyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("datas", "datas", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DiagnosticRepository.DiagnosticBody(
                datas = datas ?: throw Util.missingProperty("datas", "datas", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DiagnosticRepository.DiagnosticBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("datas")
        // Each map value is written through the adapter Moshi finds for its runtime type.
        mapOfStringAnyAdapter.toJson(writer, value.datas)
        writer.endObject()
    }

    /**
     * The 57-character text fits within the capacity of 58 given to the builder.
     */
    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("DiagnosticRepository.DiagnosticBody").append(')')
    }
}
