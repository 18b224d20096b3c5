/*
 * Converts between a product's info JSON and ProductInfo using Moshi. fromJson walks the object's
 * keys and hands each known key's value to the adapter for its type. It also records in a bitmask
 * which of the seven constructor parameters it saw, then calls ProductInfo's default-arguments
 * constructor, cached in constructorRef, so unseen parameters keep their declared defaults. toJson
 * writes the seven fields back under the same JSON names and in the same order.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ProductInfo>() {

    /**
     * selectName returns the index of a name in this list, and the when branches below depend on
     * that order, so inserting a name shifts every later branch. legal_informations_android maps
     * to legalInformations and need_contrib_button to displayContribButton.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title",
            "subtitle",
            "features",
            "offers",
            "legal_informations_android",
            "links",
            "need_contrib_button")

    /**
     * One adapter serves title, subtitle and legal_informations_android, and a JSON null reads as
     * null rather than failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "title")

    private val nullableListOfFeatureAdapter: JsonAdapter<List<Feature>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Feature::class.java),
                    emptySet(), "features")

    private val nullableListOfOfferAdapter: JsonAdapter<List<Offer>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Offer::class.java),
                    emptySet(), "offers")

    private val nullableListOfLinkAdapter: JsonAdapter<List<Link>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Link::class.java),
                    emptySet(), "links")

    /**
     * The boxed Boolean type lets a JSON null be read as null instead of failing as a primitive.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "displayContribButton")

    @Volatile
    private var constructorRef: Constructor<ProductInfo>? = null

    override fun fromJson(reader: JsonReader): ProductInfo {
        var title: String? = null
        var subtitle: String? = null
        var features: List<Feature>? = null
        var offers: List<Offer>? = null
        var legalInformations: String? = null
        var links: List<Link>? = null
        var displayContribButton: Boolean? = null
        // Each cleared bit marks a parameter read from the JSON; set bits take their default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // For a key not in options, selectName returns -1 without consuming the name, so
            // skipName must come before skipValue. A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // Bit 0 is cleared even when the JSON value is null, so an explicit null
                    // replaces the default. Each branch clears only its own bit: index n clears
                    // bit n, so offers (3) clears 0x8.
                    mask0 = mask0 and 0xFFFFFFFEL.toInt()
                }
                1 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFDL.toInt()
                }
                2 -> {
                    features = nullableListOfFeatureAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFBL.toInt()
                }
                3 -> {
                    offers = nullableListOfOfferAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7L.toInt()
                }
                4 -> {
                    legalInformations = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEFL.toInt()
                }
                5 -> {
                    links = nullableListOfLinkAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDFL.toInt()
                }
                6 -> {
                    displayContribButton = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFBFL.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor: Constructor<ProductInfo>? = constructorRef
        if (localConstructor == null) {
            // Kotlin's synthetic constructor takes the seven values, then the Int mask, then a
            // marker parameter. These types must match exactly or getDeclaredConstructor throws
            // NoSuchMethodException.
            localConstructor = ProductInfo::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java,
                    List::class.java,
                    List::class.java,
                    String::class.java,
                    List::class.java,
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // With only title and links in the JSON, mask0 = -1 & ~0x1 & ~0x20 = 0xFFFFFFDE, so
        // subtitle, features, offers, legalInformations and displayContribButton take their
        // defaults. The trailing null fills the marker slot.
        return localConstructor!!
                .newInstance(title, subtitle, features, offers, legalInformations,
                        links, displayContribButton, mask0, null)
    }

    override fun toJson(writer: JsonWriter, productInfo: ProductInfo?) {
        // A null ProductInfo is rejected, so callers that must write null need the nullSafe()
        // wrapper.
        if (productInfo == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is passed to the writer, nulls included; whether a null one appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, productInfo.title)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, productInfo.subtitle)
        writer.name("features")
        nullableListOfFeatureAdapter.toJson(writer, productInfo.features)
        writer.name("offers")
        nullableListOfOfferAdapter.toJson(writer, productInfo.offers)
        writer.name("legal_informations_android")
        nullableStringAdapter.toJson(writer, productInfo.legalInformations)
        writer.name("links")
        nullableListOfLinkAdapter.toJson(writer, productInfo.links)
        writer.name("need_contrib_button")
        nullableBooleanAdapter.toJson(writer, productInfo.displayContribButton)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProductInfo)"
    }
}
