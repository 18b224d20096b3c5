/*
 * Carries an optional code, url and full url read from JSON via Moshi and passed between Android
 * components as a Parcelable; every field may be null.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CodeResponse(
  @Json(name = "code")
  val code: String? = null,
  @Json(name = "url")
  val url: String? = null,
  @Json(name = "fullUrl")
  val fullUrl: String? = null
) : Parcelable {
  /**
   * Strings go out in the same order the Creator reads them; none is asserted non-null on the way
   * back.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(code)
    parcel.writeString(url)
    parcel.writeString(fullUrl)
  }

  override fun describeContents(): Int {
    return 0
  }

  class Creator : Parcelable.Creator<CodeResponse> {
    override fun createFromParcel(parcel: Parcel): CodeResponse {
      return CodeResponse(
          parcel.readString(),
          parcel.readString(),
          parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<CodeResponse?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CodeResponse> = Creator()
  }
}
