/*
 * Converts AutoComplete to and from JSON for Moshi. fromJson reads the three known keys and skips
 * any others. It marks in a bit mask which keys were present, then calls the data class's
 * synthetic defaults constructor, so absent keys get their declared empty-list defaults. That
 * constructor is found by reflection once and cached. toJson always writes all three keys,
 * including null lists.
 */
package com.talberex.common.models

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class AutoCompleteJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AutoComplete>() {
    private val options: JsonReader.Options = JsonReader.Options.of("TEXT", "PLACE", "USER")
    /**
     * All three properties have the same type, so one list adapter serves them all.
     */
    private val nullableListOfAutoCompleteResultAdapter:
            JsonAdapter<List<AutoCompleteResult>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AutoCompleteResult::class.java), emptySet(),
                    "text")

    /**
     * The field is volatile so a constructor cached by one thread is seen by others. Threads that
     * race simply look up the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<AutoComplete>? = null

    override fun fromJson(reader: JsonReader): AutoComplete {
        reader.beginObject()
        var text: List<AutoCompleteResult>? = null
        var place: List<AutoCompleteResult>? = null
        var user: List<AutoCompleteResult>? = null
        // The mask starts with every bit set, meaning every parameter uses its default. Bit 0 is
        // text, bit 1 is place and bit 2 is user. For example, JSON with only "PLACE" clears bit 1
        // and leaves -3, so text and user become empty lists.
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    text = nullableListOfAutoCompleteResultAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so text becomes null rather than
                    // an empty list.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    place = nullableListOfAutoCompleteResultAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    user = nullableListOfAutoCompleteResultAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The mask tells the synthetic constructor which arguments to replace with defaults. The
        // trailing null fills its DefaultConstructorMarker parameter.
        return constructorRef?.newInstance(
                text,
                place,
                user,
                mask0,
                null
        ) ?: AutoComplete::class.java.getDeclaredConstructor(List::class.java,
                List::class.java, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }.newInstance(
                text,
                place,
                user,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: AutoComplete?) {

        // A null AutoComplete is rejected here. Nullable values must go through a nullSafe()
        // wrapper.
        if (value == null) {
            throw NullPointerException(
                    "value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("TEXT")
        nullableListOfAutoCompleteResultAdapter.toJson(writer, value.text)
        writer.name("PLACE")
        nullableListOfAutoCompleteResultAdapter.toJson(writer, value.place)
        writer.name("USER")
        nullableListOfAutoCompleteResultAdapter.toJson(writer, value.user)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"AutoComplete"})"
}
