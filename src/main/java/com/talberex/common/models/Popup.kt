/*
 * Carries one popup's text, image, call-to-action and link fields, all optional strings. The
 * values are read from JSON by a generated Moshi adapter and passed between Android components as
 * a Parcelable.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Popup(
  @Json(name = "id") val id: String? = null,
  @Json(name = "title") val title: String? = null,
  @Json(name = "background_image") val image: String? = null,
  @Json(name = "background_image_tv") val imageTv: String? = null,
  @Json(name = "description") val description: String? = null,
  @Json(name = "cta") val cta: String? = null,
  @Json(name = "ctA_Color") val ctaColor: String? = null,
  @Json(name = "ctA_Background") val ctaBackground: String? = null,
  @Json(name = "link") val link: String? = null
) : Parcelable {

  /**
   * Writes the nine fields in constructor order. createFromParcel reads them back in that same
   * order, so any change must be made to both.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(title)
    parcel.writeString(image)
    parcel.writeString(imageTv)
    parcel.writeString(description)
    parcel.writeString(cta)
    parcel.writeString(ctaColor)
    parcel.writeString(ctaBackground)
    parcel.writeString(link)
  }

  /**
   * 0 means the parcel holds no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  class Creator : Parcelable.Creator<Popup> {
    override fun createFromParcel(parcel: Parcel): Popup {
      return Popup(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString())
    }

    override fun newArray(size: Int): Array<Popup?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Popup> = Creator()
  }

}
