/*
 * Holds a set of nullable web and social links read from JSON under the keys shown below, and
 * passes them between Android components as a Parcelable.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The URl json is:
 * ```
 * {
 *    "site web":"http://test",
 *    "facebook":"test",
 *    "twitter":null,
 *    "instagram":null
 * }
 * ```
 */
@JsonClass(generateAdapter = true)
data class Urls(
    @Json(name = "site web")
    val webSite: String? = null,
    @Json(name = "facebook")
    val facebook: String? = null,
    @Json(name = "twitter")
    val twitter: String? = null,
    @Json(name = "instagram")
    val instagram: String? = null
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel, because a Parcel
        // stores values by position, not by name.
        parcel.writeString(webSite)
        parcel.writeString(facebook)
        parcel.writeString(twitter)
        parcel.writeString(instagram)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Urls> {
        override fun createFromParcel(parcel: Parcel): Urls =
            Urls(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<Urls?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for it when
         * rebuilding a Urls from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Urls> = Creator()
    }
}
