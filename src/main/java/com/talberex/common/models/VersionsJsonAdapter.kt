/*
 * Converts between JSON objects and Versions values, reading min_android_version and
 * current_android_version into minVersion and currentVersion through one shared nullable String
 * adapter. Reading clears a mask bit for each key seen and builds Versions through a cached
 * reflective constructor, so keys absent from the input keep the class's defaults. Writing always
 * emits both keys.
 */
package com.talberex.common.models

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

class VersionsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Versions>() {
  private val options: JsonReader.Options = JsonReader.Options.of("min_android_version",
      "current_android_version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "minVersion")

  @Volatile
  private var constructorRef: Constructor<Versions>? = null

  override fun fromJson(reader: JsonReader): Versions {
    reader.beginObject()
    var minVersion: String? = null
    var currentVersion: String? = null
    // Each property read clears its bit, so the constructor keeps the defaults of absent ones.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          minVersion = nullableStringAdapter.fromJson(reader)
          // minVersion is parameter 0 and clears bit 0, while currentVersion clears bit 1; with
          // only current_android_version present, the mask ends as -3, all bits set except bit 1,
          // so minVersion takes its default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          currentVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The signature is two String parameters, a primitive int mask and the marker class; because
    // the result is cached, the lookup runs once per adapter instance.
    val localConstructor: Constructor<Versions> = this.constructorRef
        ?: Versions::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        minVersion,
        currentVersion,
        mask0,
        null
    )
  }

  /**
   * A null Versions is rejected, and both keys are written even when their values are null.
   */
  override fun toJson(writer: JsonWriter, value: Versions?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("min_android_version")
    nullableStringAdapter.toJson(writer, value.minVersion)
    writer.name("current_android_version")
    nullableStringAdapter.toJson(writer, value.currentVersion)
    writer.endObject()
  }

  /**
   * A capacity of 30 is the exact length of the returned label.
   */
  override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("Versions").append(')')
  }
}
