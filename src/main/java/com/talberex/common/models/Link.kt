/*
 * A title and url pair, either of which may be null, read and written by LinkJsonAdapter.
 */
package com.talberex.common.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class Link(
        @Json(name = "title") val title: String?,
        @Json(name = "url") val url: String?
)
