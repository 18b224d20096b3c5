/*
 * Section is a list section model decoded from JSON by Moshi and passed between Android components
 * as a Parcelable. writeToParcel and Creator.createFromParcel must handle the fields in exactly
 * the same order. displayViewAll is declared in the class body rather than the constructor, so
 * both the parcel reader and the JSON adapter set it after the object is built.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class Section(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String? = null,
    @Json(name = "nbTotal") val nbTotal: Int = 0,
    @Json(name = "displayType") val displayType: String = "NORMAL",
    @Json(name = "contentType") val contentType: String = "DOCUMENT",
    @Json(name = "documents") val documents: List<Document>? = null,
    @Json(name = "users") val users: List<User>? = null,
) : Parcelable {

    /**
     * This is a body property, so it is left out of equals, hashCode, copy and toString, and it
     * does not count as a constructor parameter.
     */
    @Json(name = "displayViewAll")
    var displayViewAll: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.title)
        parcel.writeInt(this.nbTotal)
        parcel.writeString(this.displayType)
        parcel.writeString(this.contentType)
        // Each list is preceded by a 1/0 presence flag and then its size, so a null list and an
        // empty list come back distinct: null writes 0, and an empty list writes 1 then 0.
        if (this.documents == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.documents.size)
            for (i in this.documents) {
                // Each element writes itself with flags 0, and Creator reads the elements back
                // through Document.CREATOR in the same sequence.
                i.writeToParcel(parcel, 0)
            }
        }
        if (this.users == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.users.size)
            for (i in this.users) {
                i.writeToParcel(parcel, 0)
            }
        }
        // This is written last, so the reader takes it only after every constructor argument has
        // been consumed.
        parcel.writeInt(if (this.displayViewAll) 1 else 0)
    }

    class Creator : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel): Section {
            // Arguments are evaluated left to right, matching the write order. The !! on id,
            // displayType and contentType throws if the parcel held null at that position.
            return Section(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    ArrayList<Document>(count).apply {
                        for (i in 0 until count) {
                            val doc = Document.CREATOR.createFromParcel(parcel)
                            add(doc)
                        }
                    }
                } else null,
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    ArrayList<User>(count).apply {
                        for (i in 0 until count) {
                            val user = User.CREATOR.createFromParcel(parcel)
                            add(user)
                        }
                    }
                } else null,
            ).apply { displayViewAll = parcel.readInt() != 0 }
        }

        override fun newArray(size: Int): Array<Section?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Section> = Creator()
    }
}
