/*
 * Carries two required lists of Document, editos and results, both encoded and decoded by a
 * Moshi-generated adapter.
 */
package com.talberex.common.models

import androidx.annotation.Keep

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class HomeResult(
        @Json(name = "editos") val editos: List<Document>,
        @Json(name = "results") val results: List<Document>
)
