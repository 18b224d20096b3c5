/*
 * Reads and writes Conversation JSON by hand-built Moshi logic. fromJson walks the object once,
 * matching each key against options and sending its value to a shared String, User or Boolean
 * adapter. It then builds the object through the Kotlin default-argument constructor, whose
 * bitmask says which defaults apply. toJson writes the same five keys back in a fixed order. The
 * constructor lookup is cached across calls in constructorRef.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConversationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Conversation>() {
    /**
     * Position in this list is the index that selectName returns and the when branches switch on;
     * a key not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "destUser", "lastMessage"
            , "lastDate", "view")

    /**
     * One String adapter serves id, lastMessage and lastDate.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "id")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter<User?>(User::class.java,
            emptySet(), "user")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "view")

    /**
     * Filled on the first fromJson and reused after that; volatile so other threads see it, and a
     * race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Conversation>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Conversation").append(')')
    }

    override fun fromJson(reader: JsonReader): Conversation {
        var id: String? = null
        var user: User? = null
        var lastMessage: String? = null
        var date: String? = null
        var view: Boolean? = null
        // All bits set means every defaultable parameter uses its default; only bit 1 (user) is
        // ever cleared, so a present destUser turns -1 into -3.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required field fails here at once, while a missing key fails
                // only after the object ends.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    // An explicit null is accepted and still clears the bit, so the constructor
                    // receives null as read.
                    user = nullableUserAdapter.fromJson(reader)
                    // Clear bit 1 so the constructor uses the read value instead of the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> lastMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastMessage",
                        "lastMessage", reader)
                3 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "lastDate",
                        reader)
                4 -> view = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("view", "view", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Synthetic constructor with the five fields plus the int mask and the marker type, which
        // Kotlin emits for default arguments.
        val localConstructor: Constructor<Conversation> = this.constructorRef
                ?: Conversation::class.java.getDeclaredConstructor(String::class.java, User::class.java,
                        String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker slot; the mask decides whether user is taken from the
        // argument or from its default.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                user,
                lastMessage ?: throw Util.missingProperty("lastMessage", "lastMessage", reader),
                date ?: throw Util.missingProperty("date", "lastDate", reader),
                view ?: throw Util.missingProperty("view", "view", reader),
                mask0,
                null
        )
    }

    /**
     * Writes the JSON names used when reading, such as destUser for user and lastDate for date, so
     * output can be read back by fromJson.
     */
    override fun toJson(writer: JsonWriter, value: Conversation?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("destUser")
        nullableUserAdapter.toJson(writer, value.user)
        writer.name("lastMessage")
        stringAdapter.toJson(writer, value.lastMessage)
        writer.name("lastDate")
        stringAdapter.toJson(writer, value.date)
        writer.name("view")
        booleanAdapter.toJson(writer, value.view)
        writer.endObject()
    }
}
