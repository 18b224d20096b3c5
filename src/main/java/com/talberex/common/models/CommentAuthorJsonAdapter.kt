/*
 * Reads and writes CommentAuthor as a JSON object with the keys id, description and displayName.
 * fromJson requires id and treats the other two as optional. It tracks which optional keys it saw
 * in a bit mask, then passes that mask with the values to a CommentAuthor constructor that is
 * found by reflection and cached after the first lookup. toJson passes all three properties to the
 * writer in a fixed order.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CommentAuthorJsonAdapter(moshi: Moshi) : JsonAdapter<CommentAuthor>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "description", "displayName")

    /**
     * Used only for id; a JSON null read through it is rejected below rather than stored.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    @Volatile
    private var constructorRef: Constructor<CommentAuthor>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(CommentAuthor)"

    override fun fromJson(reader: JsonReader): CommentAuthor {
        var id: String? = null
        var description: String? = null
        var displayName: String? = null
        // A cleared bit marks a parameter that was present in the JSON; set bits fall back to defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for id throws a JsonDataException naming the property and
                    // the reader's path, before the missing-property check is ever reached.
                    id = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    // Bit 0 is never cleared because id has no default in CommentAuthor.
                    // Description clears bit 1 and displayName clears bit 2, so a body with only
                    // id passes a mask of -1.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    displayName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<CommentAuthor> = this.constructorRef ?:
                CommentAuthor::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            description,
            displayName,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: CommentAuthor?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.endObject()
    }
}
