/*
 * A parcelable item with a position, mapped to JSON. id, "long", "lat" and "user" are required,
 * while title, userName, type, "categ" and duration default to null. The Kotlin names userId and
 * categoryId read the JSON keys "user" and "categ".
 */
package com.talberex.common.models

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Keep
@Parcelize
data class MapItem(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String? = null,
        @Json(name = "long") val long: Double,
        @Json(name = "lat") val lat: Double,
        @Json(name = "user") val userId: String,
        @Json(name = "userName") val userName: String? = null,
        @Json(name = "type") val type: String? = null,
        @Json(name = "categ") val categoryId: String? = null,
        @Json(name = "duration") val duration: String? = null
) : Parcelable
