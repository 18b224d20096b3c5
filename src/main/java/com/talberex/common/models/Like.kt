/*
 * A mutable, parcelable holder of an optional id, lastId and take count, all null by default, with
 * a Moshi-generated JSON adapter.
 */
package com.talberex.common.models

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class Like(
        var id: String? = null,
        var lastId: String? = null,
        var take: Int? = null
): Parcelable
