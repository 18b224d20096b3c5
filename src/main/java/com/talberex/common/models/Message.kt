/*
 * A chat message that Moshi maps from the JSON keys from, dateMessage, text, conversationId and
 * view, and that Android can carry in a Parcel. writeToParcel and Creator.createFromParcel handle
 * the six fields in the same order, so the two must change together. getParsedDate turns the
 * stored date string into a Date using the shared formatFrom pattern.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonClass(generateAdapter = true)
@Keep
data class Message(
        @Json(name = "id") val id: String,
        @Json(name = "from") val userId: String,
        @Json(name = "dateMessage") val date: String? = null,
        @Json(name = "text") val text: String,
        @Json(name = "conversationId") val conversationId: String? = null,
        @Json(name = "view") val view: Boolean) : Parcelable {

    companion object {

        /**
         * Expects text such as a date, a T, then a time and a numeric zone offset like +0100.
         */
        val formatFrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)

        @JvmField
        val CREATOR: Parcelable.Creator<Message> = Creator()
    }

    class Creator : Parcelable.Creator<Message> {

        override fun createFromParcel(parcel: Parcel): Message {
            // Reads fields in the order writeToParcel wrote them; the !! reads are the non-null
            // fields id, userId and text.
            return Message(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns null when the stored text does not match formatFrom.
     */
    fun getParsedDate(): Date? {
        // A message without a date counts as sent now
        if (date == null) return java.util.Date()

        return try {
            formatFrom.parse(date)
        } catch (e: ParseException) {
            null
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userId)
        parcel.writeString(date)
        parcel.writeString(text)
        parcel.writeString(conversationId)
        // The Boolean is stored as 1 or 0 and restored by comparing the int against 0 in
        // createFromParcel.
        parcel.writeInt(if (view) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
