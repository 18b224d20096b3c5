/*
 * Converts between JSON objects and User values with Moshi, using one delegate adapter per value
 * type. Reading walks the object's names and matches each against a fixed options list by index.
 * It decodes the value with the matching delegate and clears that property's bit in an int mask.
 * It then builds User through a reflectively found constructor, cached in a volatile field, and
 * passes the mask so properties absent from the input keep their defaults. Writing emits all 25
 * keys in a fixed order, and the Moshi instance is used only while the delegate fields are
 * initialised.
 */
package com.talberex.common.models

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class UserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<User>() {
  /**
   * Positions in this list are the indices selectName returns, and the when branches in fromJson
   * match on them, so reordering or inserting a name without renumbering the branches routes
   * values into the wrong variables; two JSON names differ from their properties, nbNotifs for
   * nbNotifications and notifTel for notification.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "firstName",
      "lastName", "displayName", "follow", "location", "locationName", "nbMedias", "nbLikes",
      "nbViews", "nbFollow", "description", "email", "urls", "urlsName", "nbNotifs", "nbMessages",
      "nbRejected", "nbPending", "birthDate", "age", "notifTel", "badges", "subscribed")

  /**
   * One delegate per type is shared by every property of that type, so nullableStringAdapter
   * serves name, email, birthDate and the rest; the last argument only names a property for
   * Moshi's diagnostics.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "follow")

  /**
   * Non-null Int delegate for the eight count properties, so a JSON null for any of them makes
   * fromJson throw instead of falling back to a default.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "nbMedias")

  private val nullableUrlsAdapter: JsonAdapter<Urls?> = moshi.adapter(Urls::class.java, emptySet(),
      "urls")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "age")

  /**
   * Serves the notification property under the notifTel key; its type is non-null, so fromJson
   * rejects a JSON null for that key.
   */
  private val mutableMapOfStringBooleanAdapter: JsonAdapter<Map<String, Boolean>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      Boolean::class.javaObjectType), emptySet(), "notification")

  private val nullableListOfBadgeAdapter: JsonAdapter<List<Badge>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Badge::class.java), emptySet(),
      "badges")

  @Volatile
  private var constructorRef: Constructor<User>? = null

  /**
   * Expects the reader to be positioned at a JSON object and consumes the whole object; a name
   * that occurs twice simply overwrites the earlier value, because each branch just reassigns its
   * variable.
   */
  override fun fromJson(reader: JsonReader): User {
    reader.beginObject()
    var id: String? = null
    var name: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var displayName: String? = null
    var follow: Boolean? = null
    var location: String? = null
    var locationName: String? = null
    // The counts start at 0 only so that the variables are initialised; if a count is absent, its
    // mask bit stays set and the constructor uses User's own default rather than this 0.
    var nbMedias: Int = 0
    var nbLikes: Int = 0
    var nbViews: Int = 0
    var nbFollow: Int = 0
    var description: String? = null
    var email: String? = null
    var urls: Urls? = null
    var urlsName: Urls? = null
    var nbNotifications: Int = 0
    var nbMessages: Int = 0
    var nbRejected: Int = 0
    var nbPending: Int = 0
    var birthDate: String? = null
    var age: Int? = null
    var notification: Map<String, Boolean>? = null
    var badges: List<Badge>? = null
    var subscribed: Boolean? = null
    // Each property read clears its bit, so the constructor keeps the defaults of absent ones.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id clears no bit because it has no default and is checked again after the loop; a JSON
        // null here throws unexpectedNull at once.
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          // name is constructor parameter 1, so it clears bit 1; -1 and 0xfffffffd keeps every bit
          // except 0b10, and if only name and email (bit 13) are read, mask0 ends with just bits 1
          // and 13 cleared.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          firstName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          lastName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          displayName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          follow = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          location = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          locationName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          nbMedias = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbMedias",
              "nbMedias", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          nbLikes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbLikes",
              "nbLikes", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          nbViews = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbViews",
              "nbViews", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          nbFollow = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbFollow",
              "nbFollow", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          urls = nullableUrlsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          urlsName = nullableUrlsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          // The JSON key nbNotifs fills nbNotifications; unexpectedNull gets both names, so the
          // error shows the key as it appears in the input.
          nbNotifications = intAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("nbNotifications", "nbNotifs", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          nbMessages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbMessages",
              "nbMessages", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          nbRejected = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbRejected",
              "nbRejected", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          nbPending = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nbPending",
              "nbPending", reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          birthDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          age = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          // Unlike the other nullable-looking properties, notifTel refuses null and aborts the
          // whole read.
          notification = mutableMapOfStringBooleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("notification", "notifTel", reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          badges = nullableListOfBadgeAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          subscribed = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameter types must match exactly: 25 property types, then a primitive int for the
    // mask, then the marker class; counts use primitive int while age uses boxed Integer, matching
    // the non-null and nullable Int variables above.
    val localConstructor: Constructor<User> = this.constructorRef
        ?: User::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java,
        Boolean::class.javaObjectType, String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, String::class.java, String::class.java, Urls::class.java,
        Urls::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
        Int::class.javaObjectType, MutableMap::class.java, List::class.java,
        Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // If the id key never appeared, missingProperty is thrown before any reflection runs; the
    // trailing null fills the marker parameter, and a set mask bit makes the constructor ignore
    // the passed value for that position.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name,
        firstName,
        lastName,
        displayName,
        follow,
        location,
        locationName,
        nbMedias,
        nbLikes,
        nbViews,
        nbFollow,
        description,
        email,
        urls,
        urlsName,
        nbNotifications,
        nbMessages,
        nbRejected,
        nbPending,
        birthDate,
        age,
        notification,
        badges,
        subscribed,
        mask0,
        null
    )
  }

  /**
   * Writes the keys in the same order as the options list, null values included; a null User is
   * rejected outright.
   */
  override fun toJson(writer: JsonWriter, value: User?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("firstName")
    nullableStringAdapter.toJson(writer, value.firstName)
    writer.name("lastName")
    nullableStringAdapter.toJson(writer, value.lastName)
    writer.name("displayName")
    nullableStringAdapter.toJson(writer, value.displayName)
    writer.name("follow")
    nullableBooleanAdapter.toJson(writer, value.follow)
    writer.name("location")
    nullableStringAdapter.toJson(writer, value.location)
    writer.name("locationName")
    nullableStringAdapter.toJson(writer, value.locationName)
    writer.name("nbMedias")
    intAdapter.toJson(writer, value.nbMedias)
    writer.name("nbLikes")
    intAdapter.toJson(writer, value.nbLikes)
    writer.name("nbViews")
    intAdapter.toJson(writer, value.nbViews)
    writer.name("nbFollow")
    intAdapter.toJson(writer, value.nbFollow)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value.email)
    writer.name("urls")
    nullableUrlsAdapter.toJson(writer, value.urls)
    writer.name("urlsName")
    nullableUrlsAdapter.toJson(writer, value.urlsName)
    // nbNotifications and notification are written under nbNotifs and notifTel, the names fromJson
    // reads, so output read back through this adapter lands in the same properties.
    writer.name("nbNotifs")
    intAdapter.toJson(writer, value.nbNotifications)
    writer.name("nbMessages")
    intAdapter.toJson(writer, value.nbMessages)
    writer.name("nbRejected")
    intAdapter.toJson(writer, value.nbRejected)
    writer.name("nbPending")
    intAdapter.toJson(writer, value.nbPending)
    writer.name("birthDate")
    nullableStringAdapter.toJson(writer, value.birthDate)
    writer.name("age")
    nullableIntAdapter.toJson(writer, value.age)
    writer.name("notifTel")
    mutableMapOfStringBooleanAdapter.toJson(writer, value.notification)
    writer.name("badges")
    nullableListOfBadgeAdapter.toJson(writer, value.badges)
    writer.name("subscribed")
    nullableBooleanAdapter.toJson(writer, value.subscribed)
    writer.endObject()
  }

  /**
   * A capacity of 26 is the exact length of the returned label, so the builder never grows.
   */
  override fun toString(): String = buildString(26) {
    append("GeneratedJsonAdapter(").append("User").append(')')
  }
}
