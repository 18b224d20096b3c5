/*
 * Describes a place read from JSON. id and title have no defaults and must be present, while type
 * and nbDocs default to null and both coordinates default to 0.0.
 */
package com.talberex.common.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Place(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String,
        @Json(name = "type") val type: String? = null,
        @Json(name = "gpsLat") val latitude: Double = 0.0,
        @Json(name = "gpsLong") val longitude: Double = 0.0,
        @Json(name = "nbDocs") val nbDocs: Int? = null)
