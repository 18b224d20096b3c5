/*
 * Pairs a required id with a required name, both non-null, with a Moshi-generated JSON adapter.
 */
package com.talberex.common.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Feedback(
        @Json(name = "id") val id: String,
        @Json(name = "name") val name: String
)
