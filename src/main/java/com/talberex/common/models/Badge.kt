/*
 * A badge as Moshi parses it, with defaults for any field left out of the JSON. It is parcelled by
 * hand: writeToParcel and Creator must keep the same field order and types, or every field after
 * the first mismatch reads wrong.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class Badge(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String? = null,
        @Json(name = "image") val image: String? = null,
        @Json(name = "description") val description: String? = null,
        @Json(name = "order") val order: Int = 0,
        @Json(name = "nbLevels") val nbLevels: Int = 0,
        @Json(name = "progression") val progression: Int = 0,
        @Json(name = "nextLevel") val nextLevel: Int = 0,
        @Json(name = "currentLevel") val currentLevel: Int = 0,
        @Json(name = "isSelected") val isSelected: Boolean = false
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(description)
        parcel.writeInt(order)
        parcel.writeInt(nbLevels)
        parcel.writeInt(progression)
        parcel.writeInt(nextLevel)
        parcel.writeInt(currentLevel)
        // The Boolean travels as an int, 1 or 0, and is read back as a value other than 0.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Badge> {
        /**
         * Reads in writeToParcel's order. The `!!` on id matches its non-null type, while title,
         * image and description may come back null.
         */
        override fun createFromParcel(parcel: Parcel): Badge = Badge(
            parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<Badge?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Badge> = Creator()
    }
}
