/*
 * Reads and writes a MapItem as a JSON object keyed id, title, long, lat, user, userName, type,
 * categ and duration. fromJson gathers each known key into a local in whatever order the keys
 * arrive, and clears a bit in mask0 for each optional key it sees. It then builds the item through
 * a reflected constructor that takes the nine values, the mask and a marker. Bits still set in
 * mask0 tell MapItem to use its declared defaults for those parameters. toJson writes all nine
 * names in a fixed order, and the constructor lookup is cached across calls in constructorRef.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util as JsonUtil

class MapItemJsonAdapter(moshi: Moshi) : JsonAdapter<MapItem>() {
    /**
     * The index of each name here is what selectName returns and what the when branches in
     * fromJson match on, so reordering this list means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "long", "lat", "user", "userName", "type", "categ", "duration")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "long")

    /**
     * Volatile so a constructor found by one thread is visible to others; two threads racing on an
     * empty field only repeat the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MapItem>? = null

    override fun fromJson(reader: JsonReader): MapItem {
        reader.beginObject()
        // Each bit still set marks a parameter that keeps its default value
        var mask0 = -1
        var id: String? = null
        var title: String? = null
        var long: Double? = null
        var lat: Double? = null
        var userId: String? = null
        var userName: String? = null
        var type: String? = null
        var categoryId: String? = null
        var duration: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required field fails here, while a key that never appears
                // fails later with missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("id", "id", reader)
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // Bit n stands for constructor parameter n, and title is parameter 1, so
                    // 0xfffffffd clears bit 1 (value 2); reading only title and duration leaves
                    // mask0 as -1 and not 2 and not 0x100, which is 0xfffffefd.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> long = doubleAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("long", "long", reader)
                3 -> lat = doubleAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("lat", "lat", reader)
                4 -> userId = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("userId", "user", reader)
                5 -> {
                    userName = nullableStringAdapter.fromJson(reader)
                    // userName is parameter 5, so this clears bit 5 (0x20); the next three
                    // branches clear bits 6, 7 and 8 the same way.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    categoryId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    duration = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                -1 -> {
                    // Keys not in options are consumed together with their value so the reader
                    // stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The synthetic defaults constructor lets absent optional fields keep their default values
        val localConstructor: Constructor<MapItem> = this.constructorRef ?: MapItem::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, JsonUtil.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // Argument order must match the getDeclaredConstructor parameter list above; the final
        // null fills the marker parameter.
        return localConstructor.newInstance(
            id ?: throw JsonUtil.missingProperty("id", "id", reader),
            title,
            long ?: throw JsonUtil.missingProperty("long", "long", reader),
            lat ?: throw JsonUtil.missingProperty("lat", "lat", reader),
            userId ?: throw JsonUtil.missingProperty("userId", "user", reader),
            userName,
            type,
            categoryId,
            duration,
            mask0,
            null
        )
    }

    /**
     * Writes every field, passing optional ones through the nullable adapter and required ones
     * through the non-null adapters.
     */
    override fun toJson(writer: JsonWriter, item: MapItem?) {
        if (item == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, item.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, item.title)
        writer.name("long")
        doubleAdapter.toJson(writer, item.long)
        writer.name("lat")
        doubleAdapter.toJson(writer, item.lat)
        writer.name("user")
        stringAdapter.toJson(writer, item.userId)
        writer.name("userName")
        nullableStringAdapter.toJson(writer, item.userName)
        writer.name("type")
        nullableStringAdapter.toJson(writer, item.type)
        writer.name("categ")
        nullableStringAdapter.toJson(writer, item.categoryId)
        writer.name("duration")
        nullableStringAdapter.toJson(writer, item.duration)
        writer.endObject()
    }

    override fun toString(): String {
        // Gives a fixed label naming MapItem, independent of any field values.
        return StringBuilder(29).append("GeneratedJsonAdapter(").append("MapItem").append(')').toString()
    }
}
