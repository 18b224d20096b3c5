/*
 * Holds a comment author's id and optional description and display name, parsed from JSON and
 * parcelled as three strings. createFromParcel reads them in the same order that writeToParcel
 * writes them: id, description, displayName.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Author of a comment
@JsonClass(generateAdapter = true)
data class CommentAuthor(
    @Json(name = "id")
    val id: String,
    @Json(name = "description")
    val description: String?  = null,
    @Json(name = "displayName")
    val displayName : String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommentAuthor> = Creator()
    }

    class Creator : Parcelable.Creator<CommentAuthor> {
        override fun createFromParcel(parcel: Parcel): CommentAuthor {
            return CommentAuthor(
                id = parcel.readString()!!,
                description = parcel.readString(),
                displayName = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CommentAuthor?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(description)
        parcel.writeString(displayName)
    }
}
