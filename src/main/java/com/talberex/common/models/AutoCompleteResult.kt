/*
 * A place suggestion that Moshi reads through AutoCompleteResultJsonAdapter and that passes
 * between screens as a Parcelable. Only id is required.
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
data class AutoCompleteResult(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String?,
        @Json(name = "description") val description: String?,
        @Json(name = "viewPort") val viewPort: Coordinates?
) : Parcelable
