/*
 * Holds the pricing texts, product ids and button colours of one offer, mapped from snake_case
 * JSON keys. Every field is a nullable string that defaults to null, so any key may be absent.
 */
package com.talberex.common.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class Offer(
        @Json(name = "intro_price_title") val introPriceTitle: String? = null,
        @Json(name = "intro_price_subtitle") val introPriceSubtitle: String? = null,
        @Json(name = "price_title") val priceTitle: String? = null,
        @Json(name = "price_subtitle") val priceSubtitle: String? = null,
        @Json(name = "android_product_id") val productId: String? = null,
        @Json(name = "amazon_product_id") val amazonProductId: String? = null,
        @Json(name = "button_color") val buttonColor: String? = null,
        @Json(name = "button_text_color") val buttonTextColor: String? = null,
        @Json(name = "amazon_price_title") val amazonPriceTitle: String? = null,
        @Json(name = "amazon_price_subtitle") val amazonPriceSubtitle: String? = null)
