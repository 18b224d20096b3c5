/*
 * Converts between JSON objects and Place values through Moshi. fromJson stores each recognised
 * value in a local and clears one bit of mask0 for each optional key it sees. It then calls
 * Place's synthetic defaults constructor reflectively, so absent keys take Place's own defaults.
 * toJson writes the six keys in a fixed order, and the constructor lookup is cached in
 * constructorRef after the first read.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Place>() {
  /**
   * The index of each name in this list is what selectName returns, so the when branches in
   * fromJson must follow the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "type", "gpsLat",
      "gpsLong", "nbDocs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "type")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
      emptySet(), "latitude")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "nbDocs")

  /**
   * Set after the first lookup. Two threads may both look the constructor up on the first call,
   * and each stores an equal result.
   */
  @Volatile
  private var constructorRef: Constructor<Place>? = null

  override fun fromJson(reader: JsonReader): Place {
    var id: String? = null
    var title: String? = null
    var type: String? = null
    // These start at 0.0 rather than null because the constructor takes primitive doubles, and a
    // null there would fail on unboxing. When the key is absent, its bit stays set and the default
    // replaces this value.
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    var nbDocs: Int? = null
    // All bits set means every parameter takes its default. Bits 0 and 1 (id, title) are never
    // cleared because those keys are required. Example: keys id, title and gpsLat give -1 and
    // 0xfffffff7, which clears only bit 3, so latitude comes from JSON while type, longitude and
    // nbDocs use defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader)
          // An explicit JSON null for a required key fails here, while a missing key fails later
          // at the constructor call.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          title = stringAdapter.fromJson(reader)
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        2 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          latitude = doubleAdapter.fromJson(reader)
          if (latitude == null) {
            throw Util.unexpectedNull("latitude", "gpsLat", reader)
          }
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          longitude = doubleAdapter.fromJson(reader)
          if (longitude == null) {
            throw Util.unexpectedNull("longitude", "gpsLong", reader)
          }
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          nbDocs = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<Place> = this.constructorRef ?:
        Place::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
        Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .apply {
                  this@PlaceJsonAdapter.constructorRef = this
                }
    // The trailing null fills the DefaultConstructorMarker slot.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        title ?: throw Util.missingProperty("title", "title", reader),
        type,
        latitude,
        longitude,
        nbDocs,
        mask0,
        null
        )
  }

  /**
   * All six keys are written every time; the nullable type and nbDocs values go through the
   * nullable adapters.
   */
  override fun toJson(writer: JsonWriter, value: Place?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("gpsLat")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("gpsLong")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("nbDocs")
    nullableIntAdapter.toJson(writer, value.nbDocs)
    writer.endObject()
  }

  /**
   * 27 is the exact length of GeneratedJsonAdapter(Place).
   */
  override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Place").append(')')
  }
}
