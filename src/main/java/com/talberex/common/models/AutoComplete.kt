/*
 * Holds an autocomplete result as three lists read from the JSON keys TEXT, PLACE and USER. Each
 * list defaults to empty when its key is absent, and the class can be parceled.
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
data class AutoComplete(
        @Json(name = "TEXT")
        val text: List<AutoCompleteResult>? = emptyList(),
        @Json(name = "PLACE")
        val place: List<AutoCompleteResult>? = emptyList(),
        @Json(name = "USER")
        val user: List<AutoCompleteResult>? = emptyList()
) : Parcelable
