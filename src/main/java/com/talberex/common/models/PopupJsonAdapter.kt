/*
 * Reads and writes Popup as JSON for Moshi. Every field is a nullable string with a default, so
 * one shared adapter handles all nine and no key is required. fromJson clears one bit of mask0 per
 * key seen. The synthetic defaults constructor, found once and cached in constructorRef, then
 * fills the remaining fields from Popup's defaults.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PopupJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Popup>() {
  /**
   * Positions in this list map to the when branches and to mask bits 0 through 8 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title",
      "background_image", "background_image_tv", "description", "cta", "ctA_Color",
      "ctA_Background", "link")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "id")

  @Volatile
  private var constructorRef: Constructor<Popup>? = null

  override fun fromJson(reader: JsonReader): Popup {
    var id: String? = null
    var title: String? = null
    var image: String? = null
    var imageTv: String? = null
    var description: String? = null
    var cta: String? = null
    var ctaColor: String? = null
    var ctaBackground: String? = null
    var link: String? = null
    // Example: an object with keys id and link clears bits 0 and 8, so those two fields come from
    // JSON and the other seven use defaults. An empty object leaves -1, so every field is
    // defaulted. A repeated key keeps its last value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null still clears the bit, so null is passed to the constructor instead of
          // the default.
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          image = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          imageTv = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          cta = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          ctaColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          ctaBackground = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          link = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Discards the unknown key's value, including any nested objects, so the loop resumes at
          // the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<Popup> = this.constructorRef ?:
        Popup::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER)
                .apply {
                  this@PopupJsonAdapter.constructorRef = this
                }
    // Arguments follow the constructor's order: the nine fields, then the mask, then null for the
    // DefaultConstructorMarker.
    return localConstructor.newInstance(
        id,
        title,
        image,
        imageTv,
        description,
        cta,
        ctaColor,
        ctaBackground,
        link,
        mask0,
        null
        )
  }

  /**
   * Emits all nine names in a fixed order. Whether null values are written depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: Popup?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("background_image")
    nullableStringAdapter.toJson(writer, value.image)
    writer.name("background_image_tv")
    nullableStringAdapter.toJson(writer, value.imageTv)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("cta")
    nullableStringAdapter.toJson(writer, value.cta)
    writer.name("ctA_Color")
    nullableStringAdapter.toJson(writer, value.ctaColor)
    writer.name("ctA_Background")
    nullableStringAdapter.toJson(writer, value.ctaBackground)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value.link)
    writer.endObject()
  }

  /**
   * 27 equals the length of GeneratedJsonAdapter(Popup).
   */
  override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Popup").append(')')
  }
}
