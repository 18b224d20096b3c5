/*
 * Converts Notification to and from JSON objects. fromJson walks the object's keys and decodes
 * each through a delegate adapter chosen by its index in options. It fails at once on an explicit
 * null for a required field and tracks optional fields in a bitmask. After the object closes, it
 * checks that every required field appeared, then builds the instance through the cached Kotlin
 * defaults constructor. toJson writes all nine keys in a fixed order.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationJsonAdapter(moshi: Moshi) : JsonAdapter<Notification>() {
  /**
   * Indices here map keys to branches: 0 id, 1 dateNotif, 2 dateSend, 3 user, 4 doc, 5 view, 6
   * type, 7 message, 8 link; reordering the keys breaks fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "dateNotif", "dateSend",
      "user", "doc", "view", "type", "message", "link")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "timestamp")

  private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
      "user")

  private val nullableDocumentAdapter: JsonAdapter<Document?> = moshi.adapter(Document::class.java,
      emptySet(), "document")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "view")

  /**
   * One nullable string delegate serves both message and link.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<Notification>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("Notification").append(')')
  }

  override fun fromJson(reader: JsonReader): Notification {
    var id: String? = null
    var timestamp: Long? = null
    var date: String? = null
    var user: User? = null
    var document: Document? = null
    var view: Boolean? = null
    var type: String? = null
    var message: String? = null
    var link: String? = null
    // Bit n stands for the nth constructor parameter and stays set to request its default; only
    // optional fields clear bits. If user and link are present but timestamp, doc and message are
    // not, the mask ends as 0xfffff6f7. That leaves bits 1, 4 and 7 set, so those three default to
    // null.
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
          timestamp = nullableLongAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }

        2 -> {
          // dateSend shares the non-null string delegate with id and type, and a JSON null is
          // rejected rather than stored.
          date = stringAdapter.fromJson(reader)
          if (date == null) {
            throw Util.unexpectedNull("date", "dateSend", reader)
          }
        }

        3 -> {
          user = nullableUserAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }

        4 -> {
          document = nullableDocumentAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }

        5 -> {
          view = booleanAdapter.fromJson(reader)
          if (view == null) {
            throw Util.unexpectedNull("view", "view", reader)
          }
        }

        6 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
        }

        7 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }

        8 -> {
          link = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Parameter types must match the data class's defaults constructor in order: the nine
    // properties, then the int mask and the marker. Any mismatch makes the lookup fail.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<Notification> = this.constructorRef ?: 
        Notification::class.java.getDeclaredConstructor(String::class.java, Long::class.javaObjectType,
        String::class.java, User::class.java, Document::class.java, Boolean::class.java,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Required fields are checked in argument order, so when several are absent, the first of id,
    // dateSend, view and type is the one reported.
    return localConstructor.newInstance(id ?: throw Util.missingProperty("id", "id", reader),
        timestamp,
        date ?: throw Util.missingProperty("date", "dateSend", reader),
        user, document, view ?: throw Util.missingProperty("view", "view", reader),
        type ?: throw Util.missingProperty("type", "type", reader),
        message, link, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: Notification?) {
    // Null is rejected here, while null optional properties still go through their nullable
    // delegates.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("dateNotif")
    nullableLongAdapter.toJson(writer, value.timestamp)
    writer.name("dateSend")
    stringAdapter.toJson(writer, value.date)
    writer.name("user")
    nullableUserAdapter.toJson(writer, value.user)
    writer.name("doc")
    nullableDocumentAdapter.toJson(writer, value.document)
    writer.name("view")
    booleanAdapter.toJson(writer, value.view)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value.link)
    writer.endObject()
  }
}
