package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * The URl json is:
 * ```
 * {
 *    "site web":"http://test",
 *    "facebook":"test",
 *    "twitter":null,
 *    "instagram":null
 * }
 * ```
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class Urls(
    @Json(name = "site web")
    val webSite: String? = null,
    @Json(name = "facebook")
    val facebook: String? = null,
    @Json(name = "twitter")
    val twitter: String? = null,
    @Json(name = "instagram")
    val instagram: String? = null
): Parcelable
