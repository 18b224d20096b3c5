/*
 * Models one comment with its author, likes and nested replies, read from JSON and passed between
 * Android components as a Parcelable. writeToParcel writes the parcel layout and Creator reads it
 * back field by field in the same order, so any change to one must be mirrored in the other.
 * Optional nested objects are preceded by an int flag, and the reply list is also preceded by its
 * size, with each reply written and read recursively.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonClass(generateAdapter = true)
data class Comment(
    @Json(name = "id")
    val id: String,
    @Json(name = "content")
    val content: String? = null,
    @Json(name = "author")
    val author: CommentAuthor? = null,
    @Json(name = "posted")
    val posted: String? = null,
    @Json(name = "childrenCount")
    val childrenCount: Int,
    @Json(name = "parentId")
    val parentId: String? = null,
    @Json(name = "likes")
    val likes: List<String>? = null,
    @Json(name = "children")
    val children : List<Comment>? = null,
    @Transient
    val displaySeeAnswers : Boolean = true
) : Parcelable {

    companion object {
        val formatFrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)

        @JvmField
        val CREATOR: Parcelable.Creator<Comment> = Creator()
    }

    class Creator : Parcelable.Creator<Comment> {
        override fun createFromParcel(parcel: Parcel): Comment {
            return Comment(
                id = parcel.readString()!!,
                content = parcel.readString(),
                author = parcel.readInt().takeIf { it != 0 }?.let { CommentAuthor.CREATOR.createFromParcel(parcel) },
                posted = parcel.readString(),
                childrenCount = parcel.readInt(),
                parentId = parcel.readString(),
                likes = parcel.createStringArrayList(),
                children = (parcel.readInt().takeIf { it != 0 }?.let  {
                    // Zero is a valid size and gives an empty list, which differs from a null
                    // list; the flag read just before this signals the null case.
                    val size = parcel.readInt()
                    ArrayList<Comment>(size).also {
                        var tempSize = size
                        while (tempSize != 0) {
                            it.add(CREATOR.createFromParcel(parcel))
                            tempSize -= 1
                        }
                    }
                }),
                displaySeeAnswers = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Parses any string with formatFrom, which expects a numeric offset such as +0100 after the
     * seconds. A null input, or a string that fails to parse, gives null.
     */
    fun getDate(dateString: String?) : Date? = dateString?.let { try {
        formatFrom.parse(dateString)
    } catch (e: ParseException) {
        null
    } }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(content)
        parcel.writeInt((author != null).getValue())
        author?.writeToParcel(parcel, 0)
        parcel.writeString(posted)
        parcel.writeInt(childrenCount)
        parcel.writeString(parentId)
        parcel.writeStringList(likes)
        // For two replies this writes 1, then 2, then both replies' full layouts in order.
        parcel.writeInt((children != null).getValue())
        children?.let { array ->
            parcel.writeInt(array.size)
            array.forEach { it.writeToParcel(parcel,0) }
        }
        parcel.writeInt(displaySeeAnswers.getValue())
    }
}

/** The parcel form of a flag: 1 for true, 0 for false. */
private fun Boolean.getValue(): Int = if (this) 1 else 0
