/*
 * Converts CommentsRepository.CreateComment to and from a JSON object. documentId and content are
 * required strings, while parentId and the comment id are optional. The comment id travels under
 * the key "CommentaryId". Values are gathered as keys arrive, in any order, and the required ones
 * are checked only once the object has closed.
 */
package com.talberex.common.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CommentsRepository_CreateCommentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CommentsRepository.CreateComment>() {
    /**
     * Keys are matched exactly, case included, so a body carrying "commentaryId" in lower case is
     * skipped as unknown and leaves commentId null.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("documentId", "parentId", "content",
            "CommentaryId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
            "documentId")
    /**
     * This adapter allows null, so parentId and commentId end up null alike for a JSON null or an
     * absent key.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(),
            "parentId")

    override fun fromJson(reader: JsonReader): CommentsRepository.CreateComment {
        var documentId: String? = null
        var parentId: String? = null
        var content: String? = null
        var commentId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> documentId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("documentId", "documentId", reader)
                1 -> parentId = nullableStringAdapter.fromJson(reader)
                2 -> content = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("content", "content", reader)
                3 -> commentId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Named arguments tie each local to its parameter. A documentId or content that is still
        // null here throws missingProperty, naming the Kotlin property and its JSON key.
        return CommentsRepository.CreateComment(
                documentId = documentId ?: throw Util.missingProperty("documentId", "documentId", reader),
                parentId = parentId,
                content = content ?: throw Util.missingProperty("content", "content", reader),
                commentId = commentId
        )
    }

    override fun toJson(writer: JsonWriter, value: CommentsRepository.CreateComment?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("documentId")
        stringAdapter.toJson(writer, value.documentId)
        writer.name("parentId")
        nullableStringAdapter.toJson(writer, value.parentId)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("CommentaryId")
        nullableStringAdapter.toJson(writer, value.commentId)
        writer.endObject()
    }

    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("CommentsRepository.CreateComment").append(')')
    }
}
