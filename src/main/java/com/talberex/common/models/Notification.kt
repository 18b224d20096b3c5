/*
 * Models a notification read by Moshi, with id, dateSend, view and type required and the rest
 * defaulting to null. It also parses date strings with a shared formatter and maps the type string
 * to NotificationType.
 */
package com.talberex.common.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonClass(generateAdapter = true)
data class Notification(
        @Json(name = "id")val id: String,
        @Json(name = "dateNotif")val timestamp: Long? = null,
        @Json(name = "dateSend")val date: String,

        @Json(name = "user")val user: User? = null,
        @Json(name = "doc")val document: Document? = null,

        @Json(name = "view")val view: Boolean,

        //cf. NotificationType object
        @Json(name = "type")val type: String,
        @Json(name = "message")val message: String? = null,
        @Json(name = "link")val link: String? = null
) {
    companion object {
        val formatFrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    }

    /**
     * Parses the argument, not the date field, with formatFrom; a null or unparseable string
     * yields null instead of an exception.
     */
    fun getDate(dateString: String?): Date? {
        if (dateString == null) return null
        return try {
             formatFrom.parse(dateString)
        } catch (exception: ParseException) {
            null
        }
    }

    /**
     * valueOf needs an exact, case-sensitive constant name, so "LIKE" maps to LIKE, while "like"
     * or an unlisted value falls back to UNKNOWN.
     */
    fun getNotificationType(): NotificationType {
        try {
            return NotificationType.valueOf(type)
        } catch (exception: IllegalArgumentException) {
            return NotificationType.UNKNOWN
        }
    }
}
