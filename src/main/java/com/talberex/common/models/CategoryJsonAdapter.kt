/*
 * Reads and writes Category as a JSON object through Moshi, mapping the parentName field to the
 * key parent_Name. fromJson requires id and title, tracks in a bit mask which of the two nullable
 * parent fields appeared, and builds the object through a cached reflective constructor that fills
 * absent fields from Category's defaults.
 */
package com.talberex.common.models

import com.squareup.moshi.internal.Util as JsonUtil

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Collections as Sets

import java.lang.reflect.Constructor

class CategoryJsonAdapter(moshi: Moshi) : JsonAdapter<Category>() {
  /**
   * Index order here matches the when branches in fromJson; the third key is parent_Name, not
   * parentName.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "parent_Name", "parent")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, Sets.emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, Sets.emptySet(), "parentName")

  @Volatile
  private var constructorRef: Constructor<Category>? = null

  override fun fromJson(reader: JsonReader): Category {
    var id: String? = null
    var title: String? = null
    var parentName: String? = null
    var parent: String? = null
    // A cleared bit marks a parameter that was read, so the synthetic constructor keeps its value
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("id", "id",
            reader)
        // title, like id, has no default, so it clears no mask bit and an absent title fails when
        // the object is built.
        1 -> title = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("title",
            "title", reader)
        2 -> {
          parentName = nullableStringAdapter.fromJson(reader)
          // Bit 2 matches parentName's position among the constructor parameters, bit 3 parent's;
          // an absent key leaves its bit set so the default null applies.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          parent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Four strings, the mask and the marker: the shape Kotlin gives a constructor with default
    // arguments.
    val localConstructor: Constructor<Category> = this.constructorRef
        ?: Category::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            JsonUtil.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    // Example: {"id":"a","title":"b","parent":"c"} clears only bit 3, so mask0 is -9 and
    // parentName falls back to null.
    return localConstructor.newInstance(
        id ?: throw JsonUtil.missingProperty("id", "id", reader),
        title ?: throw JsonUtil.missingProperty("title", "title", reader),
        parentName,
        parent,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Category?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("parent_Name")
    nullableStringAdapter.toJson(writer, value.parentName)
    writer.name("parent")
    nullableStringAdapter.toJson(writer, value.parent)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Category").append(')')
  }
}
