/*
 * Maps a search response's JSON to SearchResult and back using Moshi. fromJson reads id, results,
 * sugs and nbResult through per-type adapters and treats the last three as required. It builds the
 * object with SearchResult's default-arguments constructor, cached in constructorRef, so only id
 * can fall back to its default. toJson writes all four fields under their JSON names.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResultJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResult>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "results",
            "sugs",
            "nbResult")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * This list adapter is non-nullable: a JSON null is not accepted silently, and fromJson turns
     * it into an unexpectedNull error.
     */
    private val listOfDocumentAdapter: JsonAdapter<List<Document>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Document::class.java),
                    emptySet(), "results")

    /**
     * The tag is the Kotlin property name suggestions, while the JSON key is sugs.
     */
    private val listOfSuggestionAdapter: JsonAdapter<List<Suggestion>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Suggestion::class.java),
                    emptySet(), "suggestions")

    /**
     * This adapter reads a primitive int, but the result is held in a nullable Int so a missing
     * key can be told apart from 0.
     */
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "nbResult")

    @Volatile
    private var constructorRef: Constructor<SearchResult>? = null

    override fun fromJson(reader: JsonReader): SearchResult {
        var id: String? = null
        var results: List<Document>? = null
        var suggestions: List<Suggestion>? = null
        var nbResult: Int? = null
        // Each cleared bit marks a parameter read from the JSON; set bits take their default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices follow the order of options. A key outside options returns -1 without being
            // consumed, so skipName precedes skipValue.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    // Only id's bit is ever cleared, because the required fields have no default
                    // and their bits are never consulted.
                    mask0 = mask0 and 0xFFFFFFFEL.toInt()
                }
                1 -> {
                    // A results key that is present but null fails here with unexpectedNull; a
                    // missing one fails later with missingProperty.
                    results = listOfDocumentAdapter.fromJson(reader) ?: throw Util
                            .unexpectedNull("results", "results", reader)
                }
                2 -> {
                    suggestions = listOfSuggestionAdapter.fromJson(reader) ?: throw Util
                            .unexpectedNull("suggestions", "sugs", reader)
                }
                3 -> {
                    nbResult = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbResult"
                            , "nbResult", reader)
                }
            }
        }
        reader.endObject()
        var localConstructor: Constructor<SearchResult>? = constructorRef
        if (localConstructor == null) {
            // The parameters are id, results, suggestions and nbResult as a primitive int, then
            // the Int mask and the marker.
            localConstructor = SearchResult::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // For {"results":[],"sugs":[],"nbResult":0}, mask0 stays -1, so id takes its default. If
        // nbResult is dropped, missingProperty is thrown with both its property and JSON names.
        return localConstructor!!.newInstance(id,
                results ?: throw Util.missingProperty("results", "results", reader),
                suggestions ?: throw Util.missingProperty("suggestions", "sugs", reader),
                nbResult ?: throw Util.missingProperty("nbResult", "nbResult", reader),
                mask0, null)
    }

    override fun toJson(writer: JsonWriter, searchResult: SearchResult?) {
        // Null values are rejected; wrap with nullSafe() to allow writing them.
        if (searchResult == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // nbResult is written through the int adapter and the two lists are written in full, with
        // no check that nbResult matches the length of results.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, searchResult.id)
        writer.name("results")
        listOfDocumentAdapter.toJson(writer, searchResult.results)
        writer.name("sugs")
        listOfSuggestionAdapter.toJson(writer, searchResult.suggestions)
        writer.name("nbResult")
        intAdapter.toJson(writer, searchResult.nbResult)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SearchResult)"
    }
}
