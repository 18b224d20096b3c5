/*
 * Holds an optional image and text string, both null by default, with a Moshi-generated JSON
 * adapter.
 */
package com.talberex.common.models

import androidx.annotation.Keep

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class Feature(
        @Json(name = "image") val image: String? = null,
        @Json(name = "text") val text: String? = null
)
