package com.talberex.common.models

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * Represents area delimitations on a map. Coordinates are a rectangle with [southWest] and [northEast] delimitations.
 */
@Keep
@Parcelize
@JsonClass(generateAdapter = true)
data class Coordinates(
        @Json(name = "southWest") val southWest: Location? = null,
        @Json(name = "northEast") val northEast: Location? = null
) : Parcelable
