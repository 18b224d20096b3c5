/*
 * Three required non-null strings, id, name and url, read from a JSON object by Moshi under those
 * same keys.
 */
package com.talberex.common.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class UploadResponse(
        @Json(name = "id") val id: String,
        @Json(name = "name") val name: String,
        @Json(name = "url") val url: String
)
