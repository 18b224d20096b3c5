/*
 * Holds the minimum and current Android version strings from min_android_version and
 * current_android_version; both are null by default.
 */
package com.talberex.common.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Versions(
  @Json(name = "min_android_version") val minVersion: String? = null,
  @Json(name = "current_android_version") val currentVersion: String? = null
)
