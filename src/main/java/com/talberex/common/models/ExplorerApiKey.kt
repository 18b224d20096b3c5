/*
 * Moshi-readable holder for an apiKey field, which may be absent or null.
 */
package com.talberex.common.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExplorerApiKey(
        @Json(name = "apiKey")
        val apiKey: String? = null
)
