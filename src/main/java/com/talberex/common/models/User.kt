/*
 * Models a user profile that Moshi decodes from JSON and that Android components pass around as a
 * Parcelable. Moshi maps each JSON key named in @Json onto a constructor parameter and uses the
 * parameter's default when the key is absent. For parceling, writeToParcel writes the fields in
 * constructor order and Creator.createFromParcel reads them back in that same order, so the two
 * methods must always change together. Nullable non-string values and nested objects are preceded
 * by an int presence flag, and collections by their size.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class User(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String? = null,
    @Json(name = "firstName") val firstName: String? = null,
    @Json(name = "lastName") val lastName: String? = null,
    @Json(name = "displayName") val displayName: String? = null,
    @Json(name = "follow") val follow: Boolean? = false,
    @Json(name = "location") val location: String? = null,
    @Json(name = "locationName") val locationName: String? = null,
    @Json(name = "nbMedias") val nbMedias: Int = 0,
    @Json(name = "nbLikes") val nbLikes: Int = 0,
    @Json(name = "nbViews") val nbViews: Int = 0,
    @Json(name = "nbFollow") val nbFollow: Int = 0,
    @Json(name = "description") val description: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "urls") val urls: Urls? = null,
    @Json(name = "urlsName") val urlsName: Urls? = null,
    @Json(name = "nbNotifs") val nbNotifications: Int = 0,
    @Json(name = "nbMessages") val nbMessages: Int = 0,
    @Json(name = "nbRejected") var nbRejected: Int = 0,
    @Json(name = "nbPending") var nbPending: Int = 0,
    @Json(name = "birthDate") val birthDate: String? = null,
    @Json(name = "age") val age: Int? = null,
    @Json(name = "notifTel") var notification: Map<String, Boolean> = LinkedHashMap(),
    @Json(name = "badges") val badges: List<Badge>? = null,
    @Json(name = "subscribed") val subscribed: Boolean? = null
): Parcelable {

    /**
     * Each nullable non-string value is written as a flag, 1 if present and 0 if null, followed by
     * the value only when present. For example, follow = false writes 1 then 0, while follow =
     * null writes just 0. Strings are passed straight to writeString, which handles null itself.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(displayName)
        parcel.writeInt(follow?.let { 1 } ?: 0)
        follow?.let {
            parcel.writeInt(if (it) 1 else 0)
        }
        parcel.writeString(location)
        parcel.writeString(locationName)
        parcel.writeInt(nbMedias)
        parcel.writeInt(nbLikes)
        parcel.writeInt(nbViews)
        parcel.writeInt(nbFollow)
        parcel.writeString(description)
        parcel.writeString(email)
        // After a flag of 1, each nested Urls object writes its own fields inline, so the reader
        // must hand the parcel to Urls.CREATOR at exactly this point.
        parcel.writeInt(urls?.let { 1 } ?: 0)
        urls?.writeToParcel(parcel, 0)
        parcel.writeInt(urlsName?.let { 1 } ?: 0)
        urlsName?.writeToParcel(parcel, 0)
        parcel.writeInt(nbNotifications)
        parcel.writeInt(nbMessages)
        parcel.writeInt(nbRejected)
        parcel.writeInt(nbPending)
        parcel.writeString(birthDate)
        parcel.writeInt(age?.let { 1 } ?: 0)
        age?.let { parcel.writeInt(it) }
        // The map is written as its size followed by key and 1/0 pairs, in the map's iteration
        // order; for example {"a": true} writes 1, "a", 1.
        parcel.writeInt(notification.size)
        notification.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeInt(if (value) 1 else 0)
        }
        // Badges get both a presence flag and a count, so a null list and an empty list stay
        // distinct: null writes 0, and empty writes 1 then 0.
        parcel.writeInt(badges?.let { 1 } ?: 0)
        badges?.let {
            parcel.writeInt(it.size)
            it.forEach { badge ->
                badge.writeToParcel(parcel, 0)
            }
        }
        parcel.writeInt(subscribed?.let { 1 } ?: 0)
        subscribed?.let {
            parcel.writeInt(if (it) 1 else 0)
        }
    }

    override fun describeContents() = 0

    /**
     * Any read that falls out of step with writeToParcel shifts every later field.
     */
    class Creator : Parcelable.Creator<User> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): User {
            // Arguments are positional and follow the constructor order. The !! on the first
            // readString relies on id being non-null and so always written as a string.
            return User(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null },
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) Urls.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Urls.CREATOR.createFromParcel(parcel) else null,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                mutableMapOf<String?, Boolean>().apply {
                    // Reads the pair count, then that many key/value pairs; keys come back as
                    // nullable strings, and the map is then cast to the declared Map<String,
                    // Boolean>.
                    repeat(parcel.readInt()) {
                        put(parcel.readString(), parcel.readInt() != 0)
                    }
                } as Map<String, Boolean>,
                if (parcel.readInt() != 0) mutableListOf<Badge>().apply {
                    // This runs only when the preceding flag was non-zero: it reads a count and
                    // then rebuilds each badge through Badge.CREATOR.
                    repeat(parcel.readInt()) {
                        add(Badge.CREATOR.createFromParcel(parcel))
                    }
                } else null,
                parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null }
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = Creator()
    }
}
