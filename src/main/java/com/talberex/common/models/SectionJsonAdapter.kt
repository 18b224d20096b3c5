/*
 * Reads and writes Section JSON for Moshi. fromJson accepts fields in any order and skips unknown
 * names. For each constructor parameter it finds in the JSON, it clears a bit in a mask. It then
 * calls Section's Kotlin default-arguments constructor, found once by reflection and cached, so
 * absent fields take their declared defaults. displayViewAll is applied after construction, and
 * toJson emits the eight names in a fixed order.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionJsonAdapter(moshi: Moshi) : JsonAdapter<Section>() {
    /**
     * Indices 0 to 7 here are the values selectName returns, and they map directly to the when
     * branches in fromJson, so reordering these names changes which branch handles each field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "nbTotal", "displayType", "contentType", "documents", "users", "displayViewAll")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "nbTotal")

    private val nullableListOfDocumentAdapter: JsonAdapter<List<Document>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Document::class.java), emptySet(), "documents")

    private val nullableListOfUserAdapter: JsonAdapter<List<User>?> = moshi.adapter(Types.newParameterizedType(List::class.java, User::class.java), emptySet(), "users")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "displayViewAll")

    /**
     * Volatile makes a constructor cached by one thread visible to others. Concurrent first calls
     * may each look it up, and each stores an equivalent reference.
     */
    @Volatile
    private var constructorRef: Constructor<Section>? = null

    override fun fromJson(reader: JsonReader): Section {
        var result0: String? = null
        var result012: String? = null
        var result1: String? = null
        var result3: String? = null
        var result4: List<Document>? = null
        var result5: List<User>? = null
        var result7: Boolean? = null
        // Because this starts at 0 and is only ever set to a non-null value, the later `?: 0`
        // never applies.
        var result2: Int? = 0

        // A cleared bit marks a constructor parameter read from JSON; set bits use the default value.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name is skipped together with its value, so extra server fields
                    // do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null id throws here, while an absent id is caught at
                    // construction.
                    result0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    // An explicit null still clears the bit, so the constructor uses the parsed
                    // null rather than the default.
                    result012 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FFFD.toInt()
                }
                2 -> {
                    result2 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbTotal", "nbTotal", reader)
                    mask0 = mask0 and 0xFFFF_FFFB.toInt()
                }
                3 -> {
                    result1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayType", "displayType", reader)
                    mask0 = mask0 and 0xFFFF_FFF7.toInt()
                }
                4 -> {
                    result3 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentType", "contentType", reader)
                    mask0 = mask0 and 0xFFFF_FFEF.toInt()
                }
                5 -> {
                    result4 = nullableListOfDocumentAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FFDF.toInt()
                }
                6 -> {
                    result5 = nullableListOfUserAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFF_FFBF.toInt()
                }
                7 -> {
                    // This branch touches no mask bit, because displayViewAll is not a constructor
                    // parameter.
                    result7 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayViewAll", "displayViewAll", reader)
                }
            }
        }
        reader.endObject()
        // The trailing Int mask parameter and the DEFAULT_CONSTRUCTOR_MARKER type select Kotlin's
        // synthetic constructor that fills in default arguments.
        val localConstructor: Constructor<Section> = this.constructorRef ?: Section::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            List::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // When displayType or contentType is absent, null is passed here, but its set mask bit
        // makes the constructor use "NORMAL" or "DOCUMENT" instead. The final null fills the
        // marker slot.
        return localConstructor.newInstance(
            result0 ?: throw Util.missingProperty("id", "id", reader),
            result012,
            result2 ?: 0,
            result1,
            result3,
            result4,
            result5,
            mask0,
            null
        ).apply {
            // If the key was absent, the value left by construction (false) is kept.
            this.displayViewAll = result7 ?: this.displayViewAll
        }
    }

    override fun toJson(writer: JsonWriter, value: Section?) {
        // A null Section throws here, so callers that need null output must wrap this adapter with
        // nullSafe().
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value.title)
        writer.name("nbTotal")
        this.intAdapter.toJson(writer, value.nbTotal)
        writer.name("displayType")
        this.stringAdapter.toJson(writer, value.displayType)
        writer.name("contentType")
        this.stringAdapter.toJson(writer, value.contentType)
        writer.name("documents")
        this.nullableListOfDocumentAdapter.toJson(writer, value.documents)
        writer.name("users")
        this.nullableListOfUserAdapter.toJson(writer, value.users)
        writer.name("displayViewAll")
        // The name order here matches the constructor order, with displayViewAll written last.
        this.booleanAdapter.toJson(writer, value.displayViewAll)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Section)"
}
