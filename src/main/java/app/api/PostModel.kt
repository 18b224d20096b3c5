/*
 * Holds the fields of a post (title, category, tags, location, linked documents, year and an adult
 * flag) and lets it pass between Android components as a Parcel. A Parcel stores no field names.
 * So the Parcel constructor and writeToParcel must handle the same fields in the same order with
 * the same encodings, and adding or moving a field means changing both.
 */
package app.api

import android.os.Parcel
import android.os.Parcelable
import com.talberex.common.models.Category
import com.talberex.common.models.Document

data class PostModel(
    var title: String? = null,
    var category: Category? = null,
    var description: String? = null,
    var tags: MutableList<String> = mutableListOf(),
    var latitude: Double? = null,
    var longitude: Double? = null,
    var placeId: String? = null,
    var lists: MutableList<Document> = mutableListOf(),
    var locationName: String? = null,
    var year: String? = null,
    var isAdult: Boolean = false
) : Parcelable {

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) Category.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.createStringArrayList() as MutableList<String>,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        MutableList(parcel.readInt()) { Document.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    )

    /**
     * Writes in this order: title, category, description, tags, latitude, longitude, placeId,
     * documents, locationName, year, isAdult.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Copied to a local val so the smart cast to non-null holds while writing a mutable
        // property.
        val category = this.category
        if (category != null) {
            parcel.writeInt(1)
            category.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(description)
        parcel.writeStringList(tags)
        val latitude = this.latitude
        if (latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        } else {
            parcel.writeInt(0)
        }
        val longitude = this.longitude
        if (longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(placeId)
        // Writes the count first so the constructor can size the list. For example, two documents
        // write 2 followed by both document bodies.
        parcel.writeInt(lists.size)
        for (document in lists) {
            document.writeToParcel(parcel, 0)
        }
        parcel.writeString(locationName)
        parcel.writeString(year)
        // Booleans are written as 1 or 0, and the constructor treats any nonzero value as true.
        parcel.writeInt(if (isAdult) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Android uses this CREATOR object to rebuild a PostModel from a Parcel or to allocate typed
     * arrays of it.
     */
    companion object CREATOR : Parcelable.Creator<PostModel> {
        override fun createFromParcel(parcel: Parcel) = PostModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PostModel>(size)
    }

}
