/*
 * Converts CommentsRepository.CreateLike, which holds one required comment id, to and from a JSON
 * object whose only key is "commentaryId".
 */
package com.talberex.common.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CommentsRepository_CreateLikeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CommentsRepository.CreateLike>() {
    /**
     * This key is lower-case "commentaryId", and selectName matches it exactly, so the same name
     * in another case is treated as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("commentaryId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
            "commentId")

    override fun fromJson(reader: JsonReader): CommentsRepository.CreateLike {
        var commentId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for the id fails here with unexpectedNull, naming the property
                // commentId and the key commentaryId.
                0 -> commentId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("commentId", "commentaryId", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without the key, such as {}, ends with commentId null and throws
        // missingProperty.
        return CommentsRepository.CreateLike(
                commentId = commentId ?: throw Util.missingProperty("commentId", "commentaryId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CommentsRepository.CreateLike?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("commentaryId")
        stringAdapter.toJson(writer, value.commentId)
        writer.endObject()
    }

    /**
     * The capacity of 54 only sizes the builder's first buffer; the finished text is 51
     * characters.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("CommentsRepository.CreateLike").append(')')
    }
}
