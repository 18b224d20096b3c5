/*
 * A required latitude and longitude, named "lat" and "lng" in JSON, that can be passed between
 * Android components as a Parcelable.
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
data class Location(
        @Json(name = "lat") val latitude: Double,
        @Json(name = "lng") val longitude: Double
) : Parcelable
