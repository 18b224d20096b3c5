/*
 * Holds one conversation entry read from JSON and passed between Android components as a
 * Parcelable. The raw lastDate text is kept as is and turned into a Date only on request, through
 * the shared formatFrom pattern.
 */
package com.talberex.common.models

import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
@Parcelize
@JsonClass(generateAdapter = true)
data class Conversation(
        @Json(name = "id") val id: String,
        @Json(name = "destUser") val user: User? = null,
        @Json(name = "lastMessage") val lastMessage: String,
        @Json(name = "lastDate") val date: String,
        @Json(name = "view") val view: Boolean
) : Parcelable {

    /** Parse this object's [date] into a [Date] and return it. Returns null if parsing failed. */
    fun getParsedDate(): Date? = try {
        // DateFormat.parse may ignore trailing text, so only a bad start raises ParseException and
        // gives null.
        formatFrom.parse(date)
    } catch (e: ParseException) {
        null
    }

    companion object {
        /**
         * Z expects a numeric offset such as +0100 after the seconds.
         */
        val formatFrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)
        val formatTo: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
    }
}
