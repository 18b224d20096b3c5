/*
 * Reads and writes CodeResponse as a JSON object with the optional string keys code, url and
 * fullUrl. fromJson matches each key against a fixed options table, records which keys it saw in a
 * bit mask, and hands the values and the mask to a CodeResponse constructor that is found by
 * reflection once and then cached. toJson passes all three properties to the writer in a fixed
 * order, using the same nullable string adapter.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CodeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CodeResponse>() {
    /**
     * Order matters here: selectName returns the position in this list, so index 0 is code, 1 is
     * url and 2 is fullUrl, matching the when branches below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("code", "url", "fullUrl")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "code")

    @Volatile
    private var constructorRef: Constructor<CodeResponse>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(CodeResponse)"

    override fun fromJson(reader: JsonReader): CodeResponse {
        var code: String? = null
        var url: String? = null
        var fullUrl: String? = null
        // A cleared bit marks a parameter that was present in the JSON; set bits fall back to defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    // Each key clears its own bit: code clears bit 0, url bit 1 and fullUrl bit 2.
                    // For a body holding only url, the mask ends as 0xfffffffd, so code and
                    // fullUrl take their defaults.
                    mask0 = mask0 and 0xfffffffe.toInt()
                    continue
                }
                1 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                    continue
                }
                2 -> {
                    fullUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                    continue
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<CodeResponse> = this.constructorRef ?:
                CodeResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // An explicit JSON null still clears that key's bit, so {"code": null} passes null for
        // code instead of letting its default apply.
        return localConstructor.newInstance(
            code,
            url,
            fullUrl,
            mask0,
            null
        )
    }
    override fun toJson(writer: JsonWriter, value_: CodeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        nullableStringAdapter.toJson(writer, value_.code)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("fullUrl")
        nullableStringAdapter.toJson(writer, value_.fullUrl)
        writer.endObject()
    }
}
