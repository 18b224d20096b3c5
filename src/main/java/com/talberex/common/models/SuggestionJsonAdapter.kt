/*
 * Reads a Suggestion from a JSON object and writes it back with the same eleven keys. Title and id
 * must be non-null strings. The four lists "categs", "places", "types" and "tags" must be present
 * and non-null, while search, image, lat, lng and zoom may be null or missing. fromJson stores
 * each value in a local as it appears, in any key order, and builds the Suggestion only after
 * endObject, so a required key may come last.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SuggestionJsonAdapter(moshi: Moshi) : JsonAdapter<Suggestion>() {
    /**
     * Each key's position in this list is the number selectName returns and the when below
     * branches on. Reordering the list without changing the branches would put values into the
     * wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "id", "search", "categs", "places", "types", "tags", "image", "lat", "lng", "zoom")

    /**
     * This one adapter serves both title and id; the name passed here only labels errors from the
     * adapter lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "search")

    /**
     * One List<String> adapter serves all four lists, so ["a","b"] becomes a two-entry list. JSON
     * null for any of the lists is rejected by the checks below.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "categories")

    /**
     * javaObjectType asks for the boxed Double, whose adapter returns null for JSON null. This
     * lets lat, lng and zoom stay null instead of failing.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "latitude")

    override fun toString(): String = "GeneratedJsonAdapter(Suggestion)"

    override fun fromJson(reader: JsonReader): Suggestion {
        var title: String? = null
        var id: String? = null
        var search: String? = null
        var categories: List<String>? = null
        var places: List<String>? = null
        var types: List<String>? = null
        var tags: List<String>? = null
        var image: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var zoom: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> search = nullableStringAdapter.fromJson(reader)
                3 -> categories = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("categories", "categs", reader)
                4 -> places = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("places", "places", reader)
                5 -> types = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("types", "types", reader)
                6 -> tags = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags", reader)
                7 -> image = nullableStringAdapter.fromJson(reader)
                8 -> latitude = nullableDoubleAdapter.fromJson(reader)
                9 -> longitude = nullableDoubleAdapter.fromJson(reader)
                10 -> zoom = nullableDoubleAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required values are checked in argument order, so when both "title" and "id" are
        // missing, the error names title.
        return Suggestion(title ?: throw Util.missingProperty("title", "title", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            search,
            categories ?: throw Util.missingProperty("categories", "categs", reader),
            places ?: throw Util.missingProperty("places", "places", reader),
            types ?: throw Util.missingProperty("types", "types", reader),
            tags ?: throw Util.missingProperty("tags", "tags", reader),
            image,
            latitude,
            longitude,
            zoom)
    }

    override fun toJson(writer: JsonWriter, value: Suggestion?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("search")
        // A null search, image or coordinate is written as JSON null, which the writer drops
        // together with its key unless serializeNulls is on.
        nullableStringAdapter.toJson(writer, value.search)
        writer.name("categs")
        listOfStringAdapter.toJson(writer, value.categories)
        writer.name("places")
        listOfStringAdapter.toJson(writer, value.places)
        writer.name("types")
        listOfStringAdapter.toJson(writer, value.types)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value.tags)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value.latitude)
        writer.name("lng")
        nullableDoubleAdapter.toJson(writer, value.longitude)
        writer.name("zoom")
        nullableDoubleAdapter.toJson(writer, value.zoom)
        writer.endObject()
    }
}
