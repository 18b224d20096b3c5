/*
 * Reads and writes the JSON envelope whose only key, product, holds a ProductInfo, and delegates
 * that value to Moshi's ProductInfo adapter. fromJson records in a one-bit mask whether product
 * was present and builds ProductInfoResult through its cached default-arguments constructor.
 * toJson writes the single field back.
 */
package com.talberex.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductInfoResultJsonAdapter(moshi: Moshi) : JsonAdapter<ProductInfoResult>() {

    private val options: JsonReader.Options = JsonReader.Options.of("product")

    private val nullableProductInfoAdapter: JsonAdapter<ProductInfo?> =
            moshi.adapter(ProductInfo::class.java, emptySet(), "product")

    @Volatile
    private var constructorRef: Constructor<ProductInfoResult>? = null

    override fun fromJson(reader: JsonReader): ProductInfoResult {
        var product: ProductInfo? = null
        // Each cleared bit marks a parameter read from the JSON; set bits take their default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped; selectName leaves the name unread when it returns -1, so
            // skipName comes first.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    product = nullableProductInfoAdapter.fromJson(reader)
                    // Bit 0 is cleared even for an explicit null, so a null product is passed as
                    // null while a missing key falls back to the default.
                    mask0 = mask0 and 0xFFFFFFFEL.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor: Constructor<ProductInfoResult>? = constructorRef
        if (localConstructor == null) {
            // The constructor takes the product, the Int mask and a marker parameter, and it is
            // cached in constructorRef after the first lookup.
            localConstructor = ProductInfoResult::class.java.getDeclaredConstructor(
                    ProductInfo::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // With no product key, mask0 stays -1 and the constructor applies the declared default
        // null. The last argument fills the marker slot.
        return localConstructor!!.newInstance(product, mask0, null)
    }

    override fun toJson(writer: JsonWriter, productInfoResult: ProductInfoResult?) {
        // A null result is rejected; wrap with nullSafe() to write null.
        if (productInfoResult == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("product")
        nullableProductInfoAdapter.toJson(writer, productInfoResult.product)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProductInfoResult)"
    }
}
