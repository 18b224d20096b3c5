/*
 * Converts Offer to and from JSON objects, one key per property. Reading matches each key against
 * a fixed name list and decodes its value with one shared nullable string adapter. It also clears
 * one bit of a mask per key seen, then calls Offer's constructor reflectively with the ten values
 * and that mask, so properties whose keys were absent take their declared defaults. Writing emits
 * all ten keys in the same order, and the reflective constructor is looked up once and cached.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OfferJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Offer>() {
    /**
     * selectName returns a name's index in this list, 0 for intro_price_title through 9 for
     * amazon_price_subtitle, so inserting or reordering names shifts every when branch and mask
     * bit in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("intro_price_title",
            "intro_price_subtitle", "price_title", "price_subtitle", "android_product_id",
            "amazon_product_id", "button_color", "button_text_color", "amazon_price_title",
            "amazon_price_subtitle")

    /**
     * One adapter serves all ten properties, since each is a nullable String.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "introPriceTitle")

    @Volatile
    private var constructorRef: Constructor<Offer>? = null

    override fun fromJson(reader: JsonReader): Offer {
        // All bits start set, meaning use the default, and branch n clears bit n. A document
        // holding only price_title ends with mask 0xfffffffb, so only priceTitle comes from JSON.
        // An explicit JSON null still clears its bit and yields null, the same as the default.
        var mask = 0xffffffff.toInt()
        var introPriceTitle: String? = null
        var introPriceSubtitle: String? = null
        var priceTitle: String? = null
        var priceSubtitle: String? = null
        var productId: String? = null
        var amazonProductId: String? = null
        var buttonColor: String? = null
        var buttonTextColor: String? = null
        var amazonPriceTitle: String? = null
        var amazonPriceSubtitle: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key runs its branch again, so its last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    introPriceTitle = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffe has only bit 0 clear, and each later constant clears the next bit
                    // up, ending at 0xfffffdff for bit 9.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    introPriceSubtitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    priceTitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    priceSubtitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    productId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    amazonProductId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    buttonColor = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    buttonTextColor = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    amazonPriceTitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    amazonPriceSubtitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor: Constructor<Offer>? = constructorRef
        if (localConstructor == null) {
            // This is the constructor taking the ten strings, an Int mask and a marker; it applies
            // the declared default to each parameter whose mask bit is set.
            localConstructor = Offer::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = localConstructor
        }
        // The trailing null fills the marker slot, which only sets this signature apart from the
        // primary constructor. Mask bits above 9 stay set but match no parameter.
        return localConstructor!!.newInstance(introPriceTitle, introPriceSubtitle, priceTitle,
                priceSubtitle, productId, amazonProductId, buttonColor, buttonTextColor,
                amazonPriceTitle, amazonPriceSubtitle, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: Offer?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // For null properties the string adapter writes null, and the writer drops that name
        // unless its serializeNulls setting is on.
        writer.beginObject()
        writer.name("intro_price_title")
        nullableStringAdapter.toJson(writer, value.introPriceTitle)
        writer.name("intro_price_subtitle")
        nullableStringAdapter.toJson(writer, value.introPriceSubtitle)
        writer.name("price_title")
        nullableStringAdapter.toJson(writer, value.priceTitle)
        writer.name("price_subtitle")
        nullableStringAdapter.toJson(writer, value.priceSubtitle)
        writer.name("android_product_id")
        nullableStringAdapter.toJson(writer, value.productId)
        writer.name("amazon_product_id")
        nullableStringAdapter.toJson(writer, value.amazonProductId)
        writer.name("button_color")
        nullableStringAdapter.toJson(writer, value.buttonColor)
        writer.name("button_text_color")
        nullableStringAdapter.toJson(writer, value.buttonTextColor)
        writer.name("amazon_price_title")
        nullableStringAdapter.toJson(writer, value.amazonPriceTitle)
        writer.name("amazon_price_subtitle")
        nullableStringAdapter.toJson(writer, value.amazonPriceSubtitle)
        writer.endObject()
    }

    /**
     * A capacity of 27 is exactly the length of the text built here.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Offer").append(')')
    }
}
