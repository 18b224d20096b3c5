/*
 * Converts between Badge objects and JSON objects with ten named keys through Moshi. fromJson
 * reads keys in any order into local variables, records in a bit mask which defaultable fields
 * appeared, and builds the Badge through a reflected constructor that applies defaults for the
 * rest; toJson writes every field back under the same names. The constructor is looked up once and
 * cached in constructorRef.
 */
package com.talberex.common.models

import com.squareup.moshi.internal.Util as JsonUtil

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Collections as Sets

import java.lang.reflect.Constructor

class BadgeJsonAdapter(moshi: Moshi) : JsonAdapter<Badge>() {
  /**
   * Key order sets the index selectName returns, so case 0 is id and case 9 is isSelected;
   * reordering means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "image", "description", "order", "nbLevels", "progression", "nextLevel", "currentLevel", "isSelected")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, Sets.emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, Sets.emptySet(), "title")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, Sets.emptySet(), "order")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, Sets.emptySet(), "isSelected")

  /**
   * Filled on the first fromJson call; threads racing here may each look up the constructor, which
   * only repeats work.
   */
  @Volatile
  private var constructorRef: Constructor<Badge>? = null

  override fun fromJson(reader: JsonReader): Badge {
    var id: String? = null
    var title: String? = null
    var image: String? = null
    var description: String? = null
    // Placeholders only: if a key is absent its mask bit stays set and the constructor uses
    // Badge's default instead of this value.
    var order: Int? = 0
    var nbLevels: Int? = 0
    var progression: Int? = 0
    var nextLevel: Int? = 0
    var currentLevel: Int? = 0
    var isSelected: Boolean? = false
    // A cleared bit marks a parameter that was read, so the synthetic constructor keeps its value
    var mask0 = -1
    reader.beginObject()
    // A repeated key is read again and the later value wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Keys outside options give -1; skipping both name and value keeps the reader at the
          // next key.
          reader.skipName()
          reader.skipValue()
        }
        // id clears no bit: a JSON null throws here, and an absent id throws missingProperty when
        // the object is built.
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("id", "id",
            reader)
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          // 0xfffffffd clears bit 1, title's position; a JSON null still clears it, so an explicit
          // null replaces the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          image = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          order = intAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("order", "order",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          nbLevels = intAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("nbLevels",
              "nbLevels", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          progression = intAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("progression",
              "progression", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          nextLevel = intAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("nextLevel",
              "nextLevel", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          currentLevel = intAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("currentLevel",
              "currentLevel", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          isSelected = booleanAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("isSelected",
              "isSelected", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
      }
    }
    reader.endObject()
    // The ten field types, then the Int mask and the marker, in the same order as the newInstance
    // arguments.
    val localConstructor: Constructor<Badge> = this.constructorRef
        ?: Badge::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            JsonUtil.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    // Example: JSON holding only id and order clears just bit 4, so mask0 is -17 and every field
    // but id and order takes its default.
    return localConstructor.newInstance(
        id ?: throw JsonUtil.missingProperty("id", "id", reader),
        title,
        image,
        description,
        order,
        nbLevels,
        progression,
        nextLevel,
        currentLevel,
        isSelected,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Badge?) {
    // Every field is written unconditionally, so a null Badge is rejected rather than written.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value.image)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("order")
    intAdapter.toJson(writer, value.order)
    writer.name("nbLevels")
    intAdapter.toJson(writer, value.nbLevels)
    writer.name("progression")
    intAdapter.toJson(writer, value.progression)
    writer.name("nextLevel")
    intAdapter.toJson(writer, value.nextLevel)
    writer.name("currentLevel")
    intAdapter.toJson(writer, value.currentLevel)
    writer.name("isSelected")
    booleanAdapter.toJson(writer, value.isSelected)
    writer.endObject()
  }

  /**
   * Capacity 27 is the exact length of the label built here.
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Badge").append(')')
  }
}
