/*
 * Holds a category id, title and optional parent fields, mapped to JSON keys by Moshi annotations
 * and passed between Android components as a Parcelable.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
  @Json(name = "id")
  val id: String,
  @Json(name = "title")
  val title: String,
  @Json(name = "parent_Name")
  val parentName: String? = null,
  @Json(name = "parent")
  val parent: String? = null
) : Parcelable {
  /**
   * Writes the four strings in the order createFromParcel reads them back; changing one order
   * without the other scrambles the fields.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(title)
    parcel.writeString(parentName)
    parcel.writeString(parent)
  }

  override fun describeContents(): Int {
    return 0
  }

  class Creator : Parcelable.Creator<Category> {
    override fun createFromParcel(parcel: Parcel): Category {
      // The !! on id and title throws if the parcel holds null in either slot.
      return Category(
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString(),
          parcel.readString()
      )
    }

    override fun newArray(size: Int): Array<Category?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Category> = Creator()
  }
}
