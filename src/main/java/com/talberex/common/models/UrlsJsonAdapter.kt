/*
 * Converts Urls to and from JSON with Moshi, where every key is optional and every value may be
 * null. fromJson records which keys it saw in a bit mask. It then passes that mask to a
 * constructor found by reflection and cached, so absent keys take the declared defaults rather
 * than an explicit null. toJson always writes all four keys.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UrlsJsonAdapter(moshi: Moshi): JsonAdapter<Urls>() {
    @Volatile
    private var constructorRef: Constructor<Urls>? = null

    /**
     * Index n here is both the when branch and the mask bit cleared in fromJson, so the name list,
     * the branches and the bits must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("site web", "facebook", "twitter", "instagram")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "webSite")

    override fun toString(): String = "GeneratedJsonAdapter(Urls)"

    override fun fromJson(reader: JsonReader): Urls {
        // Each cleared bit marks a property read from the JSON; set bits fall back to the default value.
        var mask0 = -1
        var webSite: String? = null
        var facebook: String? = null
        var twitter: String? = null
        var instagram: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    webSite = nullableStringAdapter.fromJson(reader)
                    // Bit 0 belongs to webSite. For example, JSON holding only facebook clears
                    // just bit 1, leaving mask0 at -3, so the other three properties use their
                    // defaults.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    facebook = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    twitter = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    instagram = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This constructor takes the four values, the mask and a marker. The lookup runs on first
        // use, and later calls reuse the cached reference.
        val localConstructor: Constructor<Urls> = this.constructorRef ?: Urls::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, which carries no data.
        return localConstructor.newInstance(
            webSite,
            facebook,
            twitter,
            instagram,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, urls: Urls?) {
        if (urls == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("site web")
        nullableStringAdapter.toJson(writer, urls.webSite)
        writer.name("facebook")
        nullableStringAdapter.toJson(writer, urls.facebook)
        writer.name("twitter")
        nullableStringAdapter.toJson(writer, urls.twitter)
        writer.name("instagram")
        nullableStringAdapter.toJson(writer, urls.instagram)
        writer.endObject()
    }

}
