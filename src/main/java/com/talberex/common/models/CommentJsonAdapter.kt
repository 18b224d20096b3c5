package com.talberex.common.models

import java.lang.reflect.Constructor

/**
 * Converts Comment to and from a JSON object. Keys may arrive in any order, and optional
 * properties that are absent from the JSON take the constructor defaults of Comment.
 */
class CommentJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<com.talberex.common.models.Comment>() {
    /**
     * Each position here is the index that selectName returns, so the when branches 0 to 7 must
     * keep this order. A name outside this list yields -1.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("id", "content", "author", "posted", "childrenCount", "parentId", "likes", "children")

    private val stringAdapter: com.squareup.moshi.JsonAdapter<kotlin.String> = moshi.adapter(kotlin.String::class.java, emptySet(), "id")

    /**
     * Shared by content, posted and parentId, all of which accept JSON null.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<kotlin.String?> = moshi.adapter(kotlin.String::class.java, emptySet(), "content")

    private val nullableCommentAuthorAdapter: com.squareup.moshi.JsonAdapter<CommentAuthor?> = moshi.adapter(CommentAuthor::class.java, emptySet(), "author")

    /**
     * Yields a boxed Int, so a JSON null arrives as null and fromJson can reject it instead of
     * unboxing it.
     */
    private val intAdapter: com.squareup.moshi.JsonAdapter<kotlin.Int> = moshi.adapter(kotlin.Int::class.java, emptySet(), "childrenCount")

    private val nullableListOfStringAdapter: com.squareup.moshi.JsonAdapter<kotlin.collections.List<kotlin.String>?> = moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.List::class.java, kotlin.String::class.java), emptySet(), "likes")

    /**
     * The elements are Comment, so nested children arrays are parsed through a Comment adapter
     * again, one level of recursion per nested array.
     */
    private val nullableListOfCommentAdapter: com.squareup.moshi.JsonAdapter<kotlin.collections.List<com.talberex.common.models.Comment>?> = moshi.adapter(com.squareup.moshi.Types.newParameterizedType(kotlin.collections.List::class.java, Comment::class.java), emptySet(), "children")

    // Cached synthetic constructor of Comment that fills in default values
    @Volatile
    private var constructorRef: Constructor<Comment>? = null

    override fun toString(): kotlin.String = "GeneratedJsonAdapter(Comment)"

    /**
     * id and childrenCount are required. A JSON null for either throws unexpectedNull while
     * reading, and a missing key throws missingProperty after endObject. All other properties are
     * optional.
     */
    override fun fromJson(reader: com.squareup.moshi.JsonReader): Comment {
        var id: kotlin.String? = null
        var content: kotlin.String? = null
        var author: CommentAuthor? = null
        var posted: kotlin.String? = null
        var childrenCount: kotlin.Int? = null
        var parentId: kotlin.String? = null
        var likes: kotlin.collections.List<kotlin.String>? = null
        var children: kotlin.collections.List<Comment>? = null
        // A cleared bit marks a parameter read from JSON; set bits take the constructor default
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their values, so the reader stays
                    // positioned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                1 -> {
                    // An explicit JSON null still clears the bit, so the constructor receives null
                    // rather than the default.
                    content = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    author = nullableCommentAuthorAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    posted = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> childrenCount = intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("childrenCount",
                        "childrenCount", reader)
                5 -> {
                    parentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    likes = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    children = nullableListOfCommentAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
            }
        }
        reader.endObject()
        // The reflective lookup runs only while the cache is empty. If two threads race here, both
        // find the same constructor, and at worst the lookup runs twice.
        val localConstructor: Constructor<Comment> = this.constructorRef
                ?: Comment::class.java.getDeclaredConstructor(
                        kotlin.String::class.java,
                        kotlin.String::class.java,
                        CommentAuthor::class.java,
                        kotlin.String::class.java,
                        kotlin.Int::class.javaPrimitiveType,
                        kotlin.String::class.java,
                        kotlin.collections.List::class.java,
                        kotlin.collections.List::class.java,
                        kotlin.Boolean::class.javaPrimitiveType,
                        kotlin.Int::class.javaPrimitiveType,
                        com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // Example: JSON holding only id, childrenCount, content and likes clears bits 1 and 6.
        // That makes mask0 equal to -1 and not 2 and not 64, which is -67, so author, posted,
        // parentId and children take their defaults. Bits 0 and 4 stay set, but by this point id
        // and childrenCount are guaranteed non-null.
        return localConstructor.newInstance(
                id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                content,
                author,
                posted,
                childrenCount ?: throw com.squareup.moshi.internal.Util.missingProperty("childrenCount", "childrenCount", reader),
                parentId,
                likes,
                children,
                false,
                mask0,
                null
        )
    }

    /**
     * A null Comment throws here, so callers that must write null need the adapter wrapped with
     * nullSafe. Properties are written in a fixed order through the same delegate adapters used
     * for reading.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: Comment?) {
        if (value == null) {
            throw kotlin.NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value.content)
        writer.name("author")
        nullableCommentAuthorAdapter.toJson(writer, value.author)
        writer.name("posted")
        nullableStringAdapter.toJson(writer, value.posted)
        writer.name("childrenCount")
        // childrenCount is non-null on Comment, so the Int adapter always receives a value here.
        intAdapter.toJson(writer, value.childrenCount)
        writer.name("parentId")
        nullableStringAdapter.toJson(writer, value.parentId)
        writer.name("likes")
        nullableListOfStringAdapter.toJson(writer, value.likes)
        writer.name("children")
        nullableListOfCommentAdapter.toJson(writer, value.children)
        writer.endObject()
    }
}
