/*
 * Converts NotifInfo to and from JSON objects field by field. fromJson matches each key against
 * options by index, hands the value to a per-type delegate adapter, and records in a bitmask which
 * optional fields were present. The Kotlin defaults constructor, found by reflection and cached,
 * then builds the object. toJson writes all four keys in a fixed order.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotifInfoJsonAdapter(moshi: Moshi) : JsonAdapter<NotifInfo>() {
  /**
   * Key order fixes the indices selectName returns (0 id, 1 name, 2 group, 3 importance), and the
   * when branches in fromJson rely on them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "group",
      "importance")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "importance")

  /**
   * Cached on the first fromJson call; concurrent first calls may each look it up, which only
   * repeats the work.
   */
  @Volatile
  private var constructorRef: Constructor<NotifInfo>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("NotifInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): NotifInfo {
    var id: String? = null
    var name: String? = null
    var group: String? = null
    var importance: Int? = null
    // All bits start set, meaning use the default, and each optional field read clears its bit:
    // bit 1 is name, bit 2 group, bit 3 importance. With only id and group present the mask ends
    // as 0xfffffffb, so name and importance take their null defaults.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }

        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }

        2 -> {
          group = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }

        3 -> {
          importance = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<NotifInfo> = this.constructorRef ?:
        NotifInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // A missing id fails here with its JSON name, and the trailing null fills the constructor's
    // marker slot.
    return localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader),
        name, group, importance, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: NotifInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("group")
    nullableStringAdapter.toJson(writer, value.group)
    writer.name("importance")
    nullableIntAdapter.toJson(writer, value.importance)
    writer.endObject()
  }
}
