/*
 * Holds a notification entry parsed by Moshi: id is required, while name, group and importance
 * default to null when absent.
 */
package com.talberex.common.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifInfo(
        @Json(name = "id") val id: String,
        @Json(name = "name") val name: String? = null,
        @Json(name = "group") val group: String? = null,
        @Json(name = "importance") val importance: Int? = null
)
