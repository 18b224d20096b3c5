/*
 * Converts a Configuration to and from a JSON object with Moshi, handing each property to a child
 * adapter resolved once from the Moshi instance when this adapter is built. Reading matches each
 * key against a fixed name table by index, keeps the value in a local, and clears that property's
 * bit in one of two 32-bit masks. The masks then go to Configuration's defaults constructor,
 * looked up by reflection and cached, so properties absent from the JSON take their Kotlin
 * defaults. Writing emits every property under its JSON key in a fixed order. Several JSON keys
 * differ from the property names, so the name table, the error messages and the writer must change
 * together.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.talberex.common.utils.BottomTab
import java.lang.reflect.Constructor

/**
 * Follows Moshi's JsonAdapter contract: fromJson consumes one JSON object and toJson writes one.
 * Apart from the cached constructor it keeps no state between calls, so one instance can be reused
 * for every Configuration.
 */
@Suppress(
    "DEPRECATION",
    "ArrayInDataClass",
    "RedundantVisibilityModifier",
    "REDUNDANT_PROJECTION",
    "RedundantExplicitType",
    "LocalVariableName",
    "RedundantSuppression"
)
public class ConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<Configuration>() {
  /**
   * Position in this list is the index selectName returns in fromJson, so entry 0 'types' reaches
   * case 0 and entry 38 'premium' reaches case 38. Inserting or reordering a name shifts every
   * later case and its mask bit. The strings are JSON keys, not property names: 'categs' fills
   * categories and 'notifTel' fills notificationsPhone.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("types", "categs",
      "places", "searchTerms", "notifTel", "notifChannels", "notifGroups", "mapStyleURL",
      "satelliteStyleURL", "loginURL", "subscribeURL", "goodPracticesURL", "forgotPasswordURL",
      "baseURLImageDoc", "baseURLImageUser", "baseURLMapBox", "feedBackOptionsProfil",
      "feedBackOptionsDoc", "badges", "urlVideoOnboarding", "backgroundLoginVideo", "termsURL",
      "privacyURL", "versions", "popup", "text1Onboarding", "text2Onboarding", "text3Onboarding",
      "openingTab", "apiURL", "uploadURL", "cguaURL", "signupSubscriberModal",
      "signupVisitorModal", "subscription", "subscriptionEnd", "contactURL", "partnersURL",
      "premium")

  /**
   * The ? on an adapter's type is only a Kotlin declaration. Null is actually rejected in
   * fromJson, where each non-null property's read is paired with a throw. The last argument names
   * the property only for Moshi's messages when a lookup fails.
   */
  private val nullableListOfTypeAdapter: JsonAdapter<List<Type>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Type::class.java), emptySet(),
      "types")

  private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java),
      emptySet(), "categories")

  private val listOfPlaceAdapter: JsonAdapter<List<Place>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Place::class.java), emptySet(),
      "places")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "searchTerms")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "notificationsPhone")

  /**
   * One instance serves both notifChannels and notifGroups, since they share the element type.
   */
  private val listOfNotifInfoAdapter: JsonAdapter<List<NotifInfo>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, NotifInfo::class.java),
      emptySet(), "notifChannels")

  /**
   * Shared by every nullable String property. A JSON null yields null, and that null reaches the
   * constructor as an explicit value with its mask bit cleared, so it replaces the property's
   * default instead of falling back to it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mapStyleURL")

  private val nullableListOfFeedbackAdapter: JsonAdapter<List<Feedback>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Feedback::class.java), emptySet(),
      "feedBackProfil")

  private val nullableListOfBadgeAdapter: JsonAdapter<List<Badge>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Badge::class.java), emptySet(),
      "badges")

  private val nullableVersionsAdapter: JsonAdapter<Versions?> =
      moshi.adapter(Versions::class.java, emptySet(), "versions")

  private val nullablePopupAdapter: JsonAdapter<Popup?> = moshi.adapter(Popup::class.java,
      emptySet(), "popup")

  private val nullableBottomTabAdapter: JsonAdapter<BottomTab?> = moshi.adapter(BottomTab::class.java,
      emptySet(), "openingTab")

  /**
   * Resolved with the boxed Boolean class so a JSON null can come back as null for
   * signupSubscriberModal and premium.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "signupSubscriberModal")

  /**
   * Resolved with the primitive boolean class and used only for signupVisitorModal, whose JSON
   * null fromJson rejects.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "signupVisitorModal")

  @Volatile
  private var constructorRef: Constructor<Configuration>? = null

  /**
   * Returns a fixed label naming the target type, with no per-instance data; 35 is only the
   * builder's starting capacity.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("Configuration").append(')') }

  /**
   * Reads one JSON object into a Configuration. Keys may come in any order. A repeated key
   * overwrites the earlier value and clears the same bit again, so the last one wins. Throws if
   * searchTerms is missing or if a non-null property is given JSON null.
   */
  override fun fromJson(reader: JsonReader): Configuration {
    // Placeholder for a primitive parameter. If the key never appears, this false is passed, but
    // the still-set mask bit makes the constructor use the property's own default instead.
    var signupVisitorModal: Boolean = false
    reader.beginObject()
    // Both masks start with all 32 bits set, meaning use the default for every parameter. Bit n of
    // _mask0 stands for constructor parameter n (0 to 31), and bit n of _mask1 for parameter 32 +
    // n. Each case below clears the bit of the parameter it filled.
    var _mask0 = -1
    var _mask1 = -1
    // A null local whose bit is still set means the key was absent; a null local whose bit is
    // cleared means the JSON held an explicit null.
    var types: List<Type>? = null
    var categories: List<Category>? = null
    var places: List<Place>? = null
    var searchTerms: List<String>? = null
    var notificationsPhone: Map<String, String>? = null
    var notifChannels: List<NotifInfo>? = null
    var notifGroups: List<NotifInfo>? = null
    var mapStyleURL: String? = null
    var satelliteStyleURL: String? = null
    var loginURL: String? = null
    var subscribeURL: String? = null
    var goodPracticesURL: String? = null
    var forgotPasswordURL: String? = null
    var baseURLImageDoc: String? = null
    var baseURLImageUser: String? = null
    var baseURLMapBox: String? = null
    var feedBackProfil: List<Feedback>? = null
    var feedBackDoc: List<Feedback>? = null
    var badges: List<Badge>? = null
    var urlVideoOnboarding: String? = null
    var backgroundLoginVideo: String? = null
    var termsURL: String? = null
    var privacyURL: String? = null
    var versions: Versions? = null
    var popup: Popup? = null
    var text1Onboarding: String? = null
    var text2Onboarding: String? = null
    var text3Onboarding: String? = null
    var openingTab: BottomTab? = null
    var apiURL: String? = null
    var uploadURL: String? = null
    var cguaURL: String? = null
    var signupSubscriberModal: Boolean? = null
    var subscription: String? = null
    var subscriptionEnd: String? = null
    var contactUrl: String? = null
    var partnersUrl: String? = null
    var premium: Boolean? = null
    while (reader.hasNext()) {
      // selectName returns the index of the matched name in options, or -1 when the key is not in
      // the table.
      when (reader.selectName(options)) {
        0 -> {
          types = nullableListOfTypeAdapter.fromJson(reader)
          // Clearing bit 0: -1 and 0xfffffffe gives 0xfffffffe. If the object held only 'types'
          // and 'places', _mask0 ends as 0xfffffffa, so parameters 0 and 2 take the read values
          // and the rest fall back to defaults.
          _mask0 = _mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // A present key holding JSON null is rejected here, reported with both the property name
          // and the JSON key 'categs'. An absent key is not an error, because categories then
          // keeps its default.
          categories = listOfCategoryAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("categories", "categs", reader)
          _mask0 = _mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          places = listOfPlaceAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("places", "places", reader)
          _mask0 = _mask0 and 0xfffffffb.toInt()
        }
        // searchTerms has no default value, so it leaves the mask unchanged
        3 -> searchTerms = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("searchTerms", "searchTerms", reader)
        4 -> {
          notificationsPhone = mapOfStringStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("notificationsPhone", "notifTel", reader)
          // This is bit 4 because notificationsPhone is constructor parameter 4; bit 3 belongs to
          // searchTerms.
          _mask0 = _mask0 and 0xffffffef.toInt()
        }
        5 -> {
          notifChannels = listOfNotifInfoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("notifChannels", "notifChannels", reader)
          _mask0 = _mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          notifGroups = listOfNotifInfoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("notifGroups", "notifGroups", reader)
          _mask0 = _mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          mapStyleURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          satelliteStyleURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          loginURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          subscribeURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          goodPracticesURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          forgotPasswordURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffefff.toInt()
        }
        13 -> {
          baseURLImageDoc = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          baseURLImageUser = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          baseURLMapBox = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          // feedBackProfil is filled from the key 'feedBackOptionsProfil', and feedBackDoc below
          // from 'feedBackOptionsDoc'.
          feedBackProfil = nullableListOfFeedbackAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          feedBackDoc = nullableListOfFeedbackAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          badges = nullableListOfBadgeAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          urlVideoOnboarding = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          backgroundLoginVideo = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffefffff.toInt()
        }
        21 -> {
          termsURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          privacyURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          versions = nullableVersionsAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          popup = nullablePopupAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          text1Onboarding = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          text2Onboarding = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          text3Onboarding = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          openingTab = nullableBottomTabAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xefffffff.toInt()
        }
        29 -> {
          apiURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          uploadURL = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xbfffffff.toInt()
        }
        31 -> {
          cguaURL = nullableStringAdapter.fromJson(reader)
          // Bit 31 is the sign bit, so 0x7fffffff clears it and leaves _mask0 non-negative
          // whenever cguaURL was read.
          _mask0 = _mask0 and 0x7fffffff.toInt()
        }
        32 -> {
          signupSubscriberModal = nullableBooleanAdapter.fromJson(reader)
          // Parameters from 32 on are tracked in _mask1: signupSubscriberModal, parameter 32, is
          // bit 0 and premium, parameter 38, is bit 6, so only bits 0 to 6 are ever cleared.
          _mask1 = _mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          // Unlike the nullable Booleans, a JSON null here throws, since the parameter is a
          // primitive boolean that cannot hold null.
          signupVisitorModal = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("signupVisitorModal", "signupVisitorModal", reader)
          _mask1 = _mask1 and 0xfffffffd.toInt()
        }
        34 -> {
          subscription = nullableStringAdapter.fromJson(reader)
          _mask1 = _mask1 and 0xfffffffb.toInt()
        }
        35 -> {
          subscriptionEnd = nullableStringAdapter.fromJson(reader)
          _mask1 = _mask1 and 0xfffffff7.toInt()
        }
        36 -> {
          // The local names contactUrl and partnersUrl match the properties, while the keys are
          // spelled 'contactURL' and 'partnersURL'.
          contactUrl = nullableStringAdapter.fromJson(reader)
          _mask1 = _mask1 and 0xffffffef.toInt()
        }
        37 -> {
          partnersUrl = nullableStringAdapter.fromJson(reader)
          _mask1 = _mask1 and 0xffffffdf.toInt()
        }
        38 -> {
          premium = nullableBooleanAdapter.fromJson(reader)
          _mask1 = _mask1 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName must come before skipValue because selectName leaves an unmatched name
          // unconsumed; skipValue then discards the whole value, nested objects included.
          reader.skipValue()
        }
      }
    }
    // Runs after the loop so the reader is past this object before the constructor is invoked,
    // leaving it positioned for whatever the caller reads next.
    reader.endObject()
    // The parameter types list Configuration's 39 properties in declaration order, then two int
    // masks and the marker. That is the shape Kotlin gives a defaults constructor, so any added,
    // removed or reordered property must be mirrored here and in the newInstance call.
    @Suppress("DEPRECATION")
    val localConstructor: Constructor<Configuration> = this.constructorRef ?:
        Configuration::class.java.getDeclaredConstructor(List::class.java, List::class.java,
        List::class.java, List::class.java, Map::class.java, List::class.java, List::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, List::class.java, List::class.java, List::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, Versions::class.java,
        Popup::class.java, String::class.java, String::class.java, String::class.java,
        BottomTab::class.java, String::class.java, String::class.java, String::class.java,
        Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType, String::class.java,
        String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Stores the constructor so later calls skip the reflective lookup.
        this.constructorRef = it
      }
    // Arguments follow the same order as the parameter types. searchTerms is the only property
    // checked for absence, throwing missingProperty. The trailing null fills the marker slot.
    return localConstructor.newInstance(
        types,
        categories,
        places,
        searchTerms ?: throw Util.missingProperty("searchTerms", "searchTerms", reader),
        notificationsPhone,
        notifChannels,
        notifGroups,
        mapStyleURL,
        satelliteStyleURL,
        loginURL,
        subscribeURL,
        goodPracticesURL,
        forgotPasswordURL,
        baseURLImageDoc,
        baseURLImageUser,
        baseURLMapBox,
        feedBackProfil,
        feedBackDoc,
        badges,
        urlVideoOnboarding,
        backgroundLoginVideo,
        termsURL,
        privacyURL,
        versions,
        popup,
        text1Onboarding,
        text2Onboarding,
        text3Onboarding,
        openingTab,
        apiURL,
        uploadURL,
        cguaURL,
        signupSubscriberModal,
        signupVisitorModal,
        subscription,
        subscriptionEnd,
        contactUrl,
        partnersUrl,
        premium,
        _mask0,
        _mask1,
        null
    )
  }

  /**
   * Writes a non-null Configuration as one JSON object using the same child adapters as fromJson.
   * Null properties go to their nullable adapters, and whether they appear as null or are dropped
   * follows the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Configuration?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order and spelling as the options table, so output read back by
    // fromJson maps each key to the property it came from.
    writer.beginObject()
    writer.name("types")
    nullableListOfTypeAdapter.toJson(writer, value_.types)
    writer.name("categs")
    listOfCategoryAdapter.toJson(writer, value_.categories)
    writer.name("places")
    listOfPlaceAdapter.toJson(writer, value_.places)
    writer.name("searchTerms")
    listOfStringAdapter.toJson(writer, value_.searchTerms)
    writer.name("notifTel")
    mapOfStringStringAdapter.toJson(writer, value_.notificationsPhone)
    writer.name("notifChannels")
    listOfNotifInfoAdapter.toJson(writer, value_.notifChannels)
    writer.name("notifGroups")
    listOfNotifInfoAdapter.toJson(writer, value_.notifGroups)
    writer.name("mapStyleURL")
    nullableStringAdapter.toJson(writer, value_.mapStyleURL)
    writer.name("satelliteStyleURL")
    nullableStringAdapter.toJson(writer, value_.satelliteStyleURL)
    writer.name("loginURL")
    nullableStringAdapter.toJson(writer, value_.loginURL)
    writer.name("subscribeURL")
    nullableStringAdapter.toJson(writer, value_.subscribeURL)
    writer.name("goodPracticesURL")
    nullableStringAdapter.toJson(writer, value_.goodPracticesURL)
    writer.name("forgotPasswordURL")
    nullableStringAdapter.toJson(writer, value_.forgotPasswordURL)
    writer.name("baseURLImageDoc")
    nullableStringAdapter.toJson(writer, value_.baseURLImageDoc)
    writer.name("baseURLImageUser")
    nullableStringAdapter.toJson(writer, value_.baseURLImageUser)
    writer.name("baseURLMapBox")
    nullableStringAdapter.toJson(writer, value_.baseURLMapBox)
    writer.name("feedBackOptionsProfil")
    nullableListOfFeedbackAdapter.toJson(writer, value_.feedBackProfil)
    writer.name("feedBackOptionsDoc")
    nullableListOfFeedbackAdapter.toJson(writer, value_.feedBackDoc)
    writer.name("badges")
    nullableListOfBadgeAdapter.toJson(writer, value_.badges)
    writer.name("urlVideoOnboarding")
    nullableStringAdapter.toJson(writer, value_.urlVideoOnboarding)
    writer.name("backgroundLoginVideo")
    nullableStringAdapter.toJson(writer, value_.backgroundLoginVideo)
    writer.name("termsURL")
    nullableStringAdapter.toJson(writer, value_.termsURL)
    writer.name("privacyURL")
    nullableStringAdapter.toJson(writer, value_.privacyURL)
    writer.name("versions")
    nullableVersionsAdapter.toJson(writer, value_.versions)
    writer.name("popup")
    nullablePopupAdapter.toJson(writer, value_.popup)
    writer.name("text1Onboarding")
    nullableStringAdapter.toJson(writer, value_.text1Onboarding)
    writer.name("text2Onboarding")
    nullableStringAdapter.toJson(writer, value_.text2Onboarding)
    writer.name("text3Onboarding")
    nullableStringAdapter.toJson(writer, value_.text3Onboarding)
    writer.name("openingTab")
    nullableBottomTabAdapter.toJson(writer, value_.openingTab)
    writer.name("apiURL")
    // The property is apiUrl while the key is 'apiURL'; fromJson passes its apiURL local to the
    // same constructor slot.
    nullableStringAdapter.toJson(writer, value_.apiUrl)
    writer.name("uploadURL")
    nullableStringAdapter.toJson(writer, value_.uploadURL)
    writer.name("cguaURL")
    nullableStringAdapter.toJson(writer, value_.cguaURL)
    writer.name("signupSubscriberModal")
    nullableBooleanAdapter.toJson(writer, value_.signupSubscriberModal)
    writer.name("signupVisitorModal")
    // Always written as true or false, since this property cannot be null.
    booleanAdapter.toJson(writer, value_.signupVisitorModal)
    writer.name("subscription")
    nullableStringAdapter.toJson(writer, value_.subscription)
    writer.name("subscriptionEnd")
    nullableStringAdapter.toJson(writer, value_.subscriptionEnd)
    writer.name("contactURL")
    nullableStringAdapter.toJson(writer, value_.contactUrl)
    writer.name("partnersURL")
    nullableStringAdapter.toJson(writer, value_.partnersUrl)
    writer.name("premium")
    nullableBooleanAdapter.toJson(writer, value_.premium)
    writer.endObject()
  }
}
