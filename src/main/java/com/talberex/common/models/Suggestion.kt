/*
 * Suggestion is a search suggestion model decoded by Moshi, and several JSON keys differ from the
 * property names (categs, lat, lng). The four string lists are non-null and have no defaults, so
 * JSON missing any of them fails to decode.
 */
package com.talberex.common.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class Suggestion(
    @Json(name = "title") val title: String,
    @Json(name = "id") val id: String,
    @Json(name = "search") val search: String? = null,
    @Json(name = "categs") val categories: List<String>,
    @Json(name = "places") val places: List<String>,
    @Json(name = "types") val types: List<String>,
    @Json(name = "tags") val tags: List<String>,
    @Json(name = "image") val image: String? = null,
    @Json(name = "lat") val latitude: Double? = null,
    @Json(name = "lng") val longitude: Double? = null,
    @Json(name = "zoom") val zoom: Double? = null,
)
