/*
 * Models one document as decoded from JSON by a Moshi-generated adapter and passed between Android
 * components as a Parcelable. Each constructor property maps to a JSON key through its @Json name,
 * and absent keys fall back to the declared defaults. The Parcel constructor reads the fields back
 * in exactly the order writeToParcel writes them, recursing into child documents, the user and
 * comments. Derived getters turn the raw type and state strings into enums and build map image
 * URLs, and the date helpers parse timestamp strings through formatters shared in the companion
 * object.
 */
package com.talberex.common.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.support.FormatUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
@JsonClass(generateAdapter = true)
data class Document constructor(
    @Json(name = "id") val id: String,
    @Json(name = "user") val user: User,
    @Json(name = "title") val title: String? = null,
    @Json(name = "url_vigweb") val urlVigWeb: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "categ_Id") val categoryId: String? = null,
    @Json(name = "categ_Name") val categoryName: String? = null,
    @Json(name = "url_content") val urlContent: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "childs") val childs: List<Document> = listOf(),
    @Json(name = "child_count") val childCount: Int = 0,
    @Json(name = "content") val content: String? = null,
    @Json(name = "tags") val tags: List<String>? = null,
    @Json(name = "dateTimeInserted") val dateTimeInserted: String? = null,
    @Json(name = "dateTimeModified") val dateTimeModified: String? = null,
    @Json(name = "dateTimeCreated") val dateTimeCreated: String? = null,
    @Json(name = "dateTimeOriginal") val dateTimeOriginal: String? = null,
    @Json(name = "artist") val artist: String? = null,
    @Json(name = "copyright") val copyright: String? = null,
    @Json(name = "duration") val duration: String? = null,
    @Json(name = "gpsLongitude") val gpsLongitude: Double? = null,
    @Json(name = "gpsLatitude") val gpsLatitude: Double? = null,
    @Json(name = "locationName") val locationName: String? = null,
    @Json(name = "model") val model: String? = null,
    @Json(name = "lensModel") val lensModel: String? = null,
    @Json(name = "focalLength") val focalLength: String? = null,
    @Json(name = "apertureValue") val apertureValue: String? = null,
    @Json(name = "isoSpeedRatings") val isoSpeedRatings: String? = null,
    @Json(name = "nbViews") val numberViews: Int = 0,
    @Json(name = "nbLikes") val numberLikes: Int = 0,
    @Json(name = "nbShares") val numberShares: Int = 0,
    @Json(name = "width") val width: Int = 0,
    @Json(name = "height") val height: Int = 0,
    @Json(name = "state") val state: String? = null,
    @Json(name = "state_Description") val stateDescription: String? = null,
    @Json(name = "discoverability") val discoverability: Int? = null,
    @Json(name = "like") val like: Boolean = false,
    @Json(name = "view") val view: Boolean = false,
    @Json(name = "new") val new: Boolean = false,
    @Json(name = "isAdult") val isAdult: Boolean = false,
    @Json(name = "isInventory") val isInventory: Boolean? = null,
    @Json(name = "follow") var follow: Boolean = false,
    @Json(name = "webViewUrl") val webViewUrl: String? = null,
    @Json(name = "deepLink") val deepLink: String? = null,
    @Json(name = "prev") val previous: String? = null,
    @Json(name = "next") val next: String? = null,
    @Json(name = "progress") val progress: Long = 0L,
    @Json(name = "totalDuration") val totalDuration: Long = 0L,
    @Json(name = "project") val project: String? = null,
    @Json(name = "period") val period: String? = null,
    @Json(name = "fieldPartner") val fieldPartner: String? = null,
    @Json(name = "rulesURL") val rulesUrl: String? = null,
    @Json(name = "giftContest") val giftsContest: List<String>? = null,
    @Json(name = "nbVotes") val numberVotes: Int? = 0,
    @Json(name = "vote") val vote: Boolean? = false,
    @Json(name = "dateTimeStart") val dateTimeStart: String? = null,
    @Json(name = "dateTimeEnd") val dateTimeEnd: String? = null,
    @Json(name = "dateTimeTop") val dateTimeTop: String? = null,
    @Json(name = "premium") val premium: Boolean = false,
    @Json(name = "subscribed") val subscribed: Boolean = false,
    @Json(name = "support") val support: Boolean? = false,
    @Json(name = "contest") val contestId: String? = null,
    @Json(name = "cta") val cta: String? = null,
    @Json(name = "commentaryNumber") val numberComments: Int? = null,
    @Json(name = "commentaries") val comments: List<Comment>? = null,
    val subtitleOnTop: Boolean = false,
    @Json(name = "shutterSpeedValue") val shutterSpeed: String? = null

    ) : Parcelable {
    // Derived on every access from the type string through documentType, so it is true only when
    // type is exactly "VIDEO".
    val isVideo: Boolean get() = documentType == DocumentType.VIDEO
    // Rebuilt on each read and passes the coordinates even when they are null or 0.0; callers that
    // need a real location should check hasCoordinates first. It differs from staticMapForTv only
    // in the fifth argument, 13.5 here against 4.0 there.
    val staticMap: String get() = FormatUtils.buildStaticMapUrl(gpsLatitude, gpsLongitude, 1280, 1280, 13.5, 0, 0, true)
    val staticMapForTv: String get() = FormatUtils.buildStaticMapUrl(gpsLatitude, gpsLongitude, 1280, 1280, 4.0, 0, 0, true)
    // Treats 0.0 on either axis the same as a missing value. For example, latitude 48.8 with
    // longitude 0.0 gives false, and both non-zero gives true.
    fun hasCoordinates(): Boolean = (gpsLatitude != null && gpsLatitude != 0.0 && gpsLongitude != null && gpsLongitude != 0.0)

    // These body properties are not constructor parameters, so writeToParcel never writes them and
    // a document read back from a Parcel has them reset to null or false. They are also excluded
    // from equals and hashCode, and copy() does not carry them over.
    var translatedTitle: String? = null
    var translatedText: String? = null
    var seek: Long? = null
    // A plain flag that defaults to false. Like the three properties above it, it is lost across a
    // Parcel round trip.
    var displayTranslation = false

    // Arguments are positional and must line up with both the primary constructor's order and the
    // write order in writeToParcel. A single extra, missing or reordered read shifts every later
    // field and corrupts the rest of the object. The !! requires that a non-null id was written.
    // Each nullable number or boolean is stored as a presence int followed by the value only when
    // that int is 1. The user is read in place through User.CREATOR because writeToParcel writes
    // it without a null marker.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        User.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        mutableListOf<Document>().apply {
            // The child count is read first, then that many documents are read recursively through
            // the same constructor. An empty list and a missing one both come back as an empty,
            // never null, list, which matches the non-null childs type.
            val size = parcel.readInt()
            for (i in 0 until size) {
                // Each nested Document consumes its own full field sequence from the shared
                // parcel. The next parent field is read only after the last child has been fully
                // read.
                add(Document.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readInt(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() != 0) mutableListOf<Comment>().apply {
            // Reached only after the presence int was non-zero, so a null comments list comes back
            // as null and an empty one as an empty list. The size read here pairs with the
            // comments.size written in writeToParcel.
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(Comment.CREATOR.createFromParcel(parcel))
            }
        } else null,
        parcel.readInt() != 0,
        parcel.readString()
    )

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The flags argument is ignored, and nested objects are written with 0. Any new field must be
    // appended here and read at the same position in the Parcel constructor, or every later field
    // will be misread.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // The user is written without a presence marker because the property is non-null. The
        // reader relies on User.CREATOR consuming exactly what this call writes.
        user.writeToParcel(out, 0)
        out.writeString(title)
        out.writeString(urlVigWeb)
        out.writeString(description)
        out.writeString(categoryId)
        out.writeString(categoryName)
        out.writeString(urlContent)
        out.writeString(type)
        // The size is written before the children so the reader knows how many recursive Document
        // reads to make.
        out.writeInt(childs.size)
        for (child in childs) {
            child.writeToParcel(out, 0)
        }
        out.writeInt(childCount)
        out.writeString(content)
        // writeStringList writes a length of -1 for a null list, so createStringArrayList on the
        // reading side returns null rather than an empty list.
        out.writeStringList(tags)
        out.writeString(dateTimeInserted)
        out.writeString(dateTimeModified)
        out.writeString(dateTimeCreated)
        out.writeString(dateTimeOriginal)
        out.writeString(artist)
        out.writeString(copyright)
        out.writeString(duration)
        // Nullable doubles take a presence int and then the value. For example, a longitude of
        // 2.35 writes 1 followed by 2.35, while null writes only 0. Longitude is written before
        // latitude, which matches the parameter order the reader relies on.
        if (gpsLongitude != null) {
            out.writeInt(1)
            out.writeDouble(gpsLongitude)
        } else {
            out.writeInt(0)
        }
        if (gpsLatitude != null) {
            out.writeInt(1)
            out.writeDouble(gpsLatitude)
        } else {
            out.writeInt(0)
        }
        // The camera and location strings that follow are written with writeString, which keeps
        // nulls, so they need no separate marker.
        out.writeString(locationName)
        out.writeString(model)
        out.writeString(lensModel)
        out.writeString(focalLength)
        out.writeString(apertureValue)
        out.writeString(isoSpeedRatings)
        // These non-null counters and dimensions are written as plain ints with no presence flag.
        out.writeInt(numberViews)
        out.writeInt(numberLikes)
        out.writeInt(numberShares)
        out.writeInt(width)
        out.writeInt(height)
        out.writeString(state)
        out.writeString(stateDescription)
        // Same presence-flag pattern for a nullable Int: 1 then the value, or a single 0 for null.
        if (discoverability != null) {
            out.writeInt(1)
            out.writeInt(discoverability)
        } else {
            out.writeInt(0)
        }
        // Booleans are stored as ints 1 or 0, and the reader rebuilds them with != 0.
        out.writeInt(if (like) 1 else 0)
        out.writeInt(if (view) 1 else 0)
        out.writeInt(if (new) 1 else 0)
        out.writeInt(if (isAdult) 1 else 0)
        // A nullable Boolean takes up to two ints. For example, false writes 1 then 0, true writes
        // 1 then 1, and null writes a single 0.
        if (isInventory != null) {
            out.writeInt(1)
            out.writeInt(if (isInventory) 1 else 0)
        } else {
            out.writeInt(0)
        }
        // follow is a var, so the value written is whatever it holds at the moment of writing.
        out.writeInt(if (follow) 1 else 0)
        out.writeString(webViewUrl)
        out.writeString(deepLink)
        out.writeString(previous)
        out.writeString(next)
        // progress and totalDuration are non-null longs written directly.
        out.writeLong(progress)
        out.writeLong(totalDuration)
        out.writeString(project)
        out.writeString(period)
        out.writeString(fieldPartner)
        out.writeString(rulesUrl)
        out.writeStringList(giftsContest)
        // numberVotes defaults to 0 but is nullable, so it still needs the presence flag.
        if (numberVotes != null) {
            out.writeInt(1)
            out.writeInt(numberVotes)
        } else {
            out.writeInt(0)
        }
        // vote follows the two-int nullable Boolean encoding described above.
        if (vote != null) {
            out.writeInt(1)
            out.writeInt(if (vote) 1 else 0)
        } else {
            out.writeInt(0)
        }
        out.writeString(dateTimeStart)
        out.writeString(dateTimeEnd)
        out.writeString(dateTimeTop)
        out.writeInt(if (premium) 1 else 0)
        out.writeInt(if (subscribed) 1 else 0)
        // support uses the same two-int encoding as vote and isInventory.
        if (support != null) {
            out.writeInt(1)
            out.writeInt(if (support) 1 else 0)
        } else {
            out.writeInt(0)
        }
        out.writeString(contestId)
        out.writeString(cta)
        // numberComments is written independently of the comments list, so the two can disagree
        // without affecting the stream.
        if (numberComments != null) {
            out.writeInt(1)
            out.writeInt(numberComments)
        } else {
            out.writeInt(0)
        }
        // A null list writes a single 0. An empty list writes 1 then a size of 0, and a non-empty
        // list writes 1, the size, and then each comment in order.
        if (comments != null) {
            out.writeInt(1)
            out.writeInt(comments.size)
            for (comment in comments) {
                comment.writeToParcel(out, 0)
            }
        } else {
            out.writeInt(0)
        }
        // These two fields are the last in the stream, and the constructor reads them in the same
        // position.
        out.writeInt(if (subtitleOnTop) 1 else 0)
        out.writeString(shutterSpeed)
    }

    // Parses the string with the shared formatFrom pattern and re-formats it as a medium-length
    // date in the device locale captured when the class loaded. Null input and ParseException both
    // return null. DateFormat.parse stops once the pattern is satisfied, so trailing text after
    // the zone offset does not cause a failure.
    fun formatDate(dateTime: String?): String? {
        return dateTime
            ?.let {
                try {
                    val date = formatFrom.parse(dateTime)
                    formatTo.format(date)
                } catch (e: ParseException) {
                    null
                }
            }
    }

    // Uses the same parse as formatDate but formats only the four-digit year. That year is
    // computed in the default time zone, so a timestamp close to midnight at a year boundary can
    // show the neighbouring year.
    fun formatDateToYear(dateTime: String?): String? {
        return dateTime
            ?.let {
                try {
                    val date = formatFrom.parse(dateTime)
                    formatToYear.format(date)
                } catch (e: ParseException) {
                    null
                }
            }
    }

    // Returns the parsed Date, or null when the input is null or does not match the pattern, so
    // callers must handle null for malformed strings.
    fun getDate(dateTime: String?): Date? {
        return if (dateTime != null) {
            try {
                formatFrom.parse(dateTime)
            } catch (e: ParseException) {
                null
            }
        } else {
            null
        }
    }

    // Matching is exact and case-sensitive. "posted" or any unlisted value maps to UNKNOWN, and so
    // does a null state.
    val documentStatus: DocumentStatus
        get() {
            return state?.let {
                when (it) {
                    "POSTED" -> DocumentStatus.POSTED
                    "ANALYZE" -> DocumentStatus.ANALYZE
                    "PUBLISHED" -> DocumentStatus.PUBLISHED
                    "ERROR" -> DocumentStatus.ERROR
                    "REJECTED" -> DocumentStatus.REJECTED
                    "PROCESSED" -> DocumentStatus.PROCESSED
                    "EDITED" -> DocumentStatus.EDITED
                    else -> DocumentStatus.UNKNOWN
                }
            } ?: DocumentStatus.UNKNOWN
        }

    // Maps type to an enum with the same exact-match rule, and null or unlisted values map to
    // UNKNOWN. isVideo depends on this mapping.
    val documentType: DocumentType
        get() {
            return type?.let {
                when (it) {
                    "ARTICLE" -> DocumentType.ARTICLE
                    "LIST" -> DocumentType.LIST
                    "PHOTO" -> DocumentType.PHOTO
                    "VIDEO" -> DocumentType.VIDEO
                    "CONTEST" -> DocumentType.CONTEST
                    else -> DocumentType.UNKNOWN
                }
            } ?: DocumentType.UNKNOWN
        }

    // Delegates to the Parcel constructor. Nested child documents are rebuilt through the same
    // Creator by way of Document.CREATOR.
    class Creator : Parcelable.Creator<Document> {
        override fun createFromParcel(parcel: Parcel): Document {
            return Document(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
         * expects.
         */
        override fun newArray(size: Int): Array<Document?> {
            return arrayOfNulls(size)
        }
    }

    // Holds the formatters shared by every instance and all three date helpers, plus the static
    // CREATOR that Android looks up for Parcelable types.
    companion object {
        /**
         * Expects a date, a literal T, the time to the second and a zone offset, all written with
         * numeric fields.
         */
        val formatFrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE)
        /**
         * The device locale is resolved once, when the companion is initialised, so a later locale
         * change does not alter the output of formatDate.
         */
        val formatTo: DateFormat =
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        /**
         * Pattern "yyyy" yields only the year, for example 4 digits such as 2020 style output for
         * any parsed Date.
         */
        val formatToYear: DateFormat = SimpleDateFormat("yyyy", Locale.FRANCE)

        @JvmField
        val CREATOR: Parcelable.Creator<Document> = Creator()

        /**
         * Builds a sparse document from a MapItem that carries only identity, title, author, type,
         * category and coordinates. Most of the explicit nulls repeat the defaults, and every
         * omitted parameter falls back to its default: counters 0, non-null flags false,
         * numberVotes 0, vote and support false. The resulting documentType and hasCoordinates are
         * derived from the copied type and lat/long values.
         */
        fun fromMapItem(mapItem: MapItem) = Document(
            id = mapItem.id,
            title = mapItem.title,
            user = User(id = mapItem.userId, displayName = mapItem.userName),
            type = mapItem.type,
            categoryId = mapItem.categoryId,
            gpsLatitude = mapItem.lat,
            gpsLongitude = mapItem.long,
            urlVigWeb = null,
            description = null,
            categoryName = null,
            urlContent = null,
            childs = listOf(),
            content = null,
            tags = null,
            dateTimeInserted = null,
            dateTimeModified = null,
            dateTimeCreated = null,
            dateTimeOriginal = null,
            artist = null,
            copyright = null,
            duration = null,
            locationName = null,
            model = null,
            lensModel = null,
            focalLength = null,
            apertureValue = null,
            isoSpeedRatings = null,
            state = null,
            stateDescription = null,
            discoverability = null,
            isInventory = null,
            webViewUrl = null,
            deepLink = null,
            previous = null,
            next = null,
            project = null,
            period = null,
            fieldPartner = null,
            rulesUrl = null,
            giftsContest = null,
            dateTimeStart = null,
            dateTimeEnd = null,
            dateTimeTop = null,
            contestId = null,
            cta = null,
            comments = null,
            shutterSpeed = null
        )
    }

    // Returns true at once on identity. Otherwise every constructor property must match, including
    // childs and comments through list equality, which compares each element in turn. The body
    // properties translatedTitle, translatedText, seek and displayTranslation are ignored.
    override fun equals(other: Any?) = this === other || (other is Document &&
            id == other.id &&
            user == other.user &&
            title == other.title &&
            urlVigWeb == other.urlVigWeb &&
            description == other.description &&
            categoryId == other.categoryId &&
            categoryName == other.categoryName &&
            urlContent == other.urlContent &&
            type == other.type &&
            childs == other.childs &&
            childCount == other.childCount &&
            content == other.content &&
            tags == other.tags &&
            dateTimeInserted == other.dateTimeInserted &&
            dateTimeModified == other.dateTimeModified &&
            dateTimeCreated == other.dateTimeCreated &&
            dateTimeOriginal == other.dateTimeOriginal &&
            artist == other.artist &&
            copyright == other.copyright &&
            duration == other.duration &&
            gpsLongitude == other.gpsLongitude &&
            gpsLatitude == other.gpsLatitude &&
            locationName == other.locationName &&
            model == other.model &&
            lensModel == other.lensModel &&
            focalLength == other.focalLength &&
            apertureValue == other.apertureValue &&
            isoSpeedRatings == other.isoSpeedRatings &&
            numberViews == other.numberViews &&
            numberLikes == other.numberLikes &&
            numberShares == other.numberShares &&
            width == other.width &&
            height == other.height &&
            state == other.state &&
            stateDescription == other.stateDescription &&
            discoverability == other.discoverability &&
            like == other.like &&
            view == other.view &&
            new == other.new &&
            isAdult == other.isAdult &&
            isInventory == other.isInventory &&
            follow == other.follow &&
            webViewUrl == other.webViewUrl &&
            deepLink == other.deepLink &&
            previous == other.previous &&
            next == other.next &&
            progress == other.progress &&
            totalDuration == other.totalDuration &&
            project == other.project &&
            period == other.period &&
            fieldPartner == other.fieldPartner &&
            rulesUrl == other.rulesUrl &&
            giftsContest == other.giftsContest &&
            numberVotes == other.numberVotes &&
            vote == other.vote &&
            dateTimeStart == other.dateTimeStart &&
            dateTimeEnd == other.dateTimeEnd &&
            dateTimeTop == other.dateTimeTop &&
            premium == other.premium &&
            subscribed == other.subscribed &&
            support == other.support &&
            contestId == other.contestId &&
            cta == other.cta &&
            numberComments == other.numberComments &&
            comments == other.comments &&
            subtitleOnTop == other.subtitleOnTop &&
            shutterSpeed == other.shutterSpeed)

    // Folds each constructor property, in the same order as equals, into result = 31 * result +
    // fieldHash. Nulls contribute 0 and booleans contribute 1 or 0. Int overflow wraps silently.
    // For example, an id hash of 1 and a user hash of 2 give 31 * 1 + 2 = 33 before the title is
    // added. Because it covers the same fields as equals, equal documents always hash alike.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + user.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (urlVigWeb?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (categoryId?.hashCode() ?: 0)
        result = 31 * result + (categoryName?.hashCode() ?: 0)
        result = 31 * result + (urlContent?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + childs.hashCode()
        result = 31 * result + childCount
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (dateTimeInserted?.hashCode() ?: 0)
        result = 31 * result + (dateTimeModified?.hashCode() ?: 0)
        result = 31 * result + (dateTimeCreated?.hashCode() ?: 0)
        result = 31 * result + (dateTimeOriginal?.hashCode() ?: 0)
        result = 31 * result + (artist?.hashCode() ?: 0)
        result = 31 * result + (copyright?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (gpsLongitude?.hashCode() ?: 0)
        result = 31 * result + (gpsLatitude?.hashCode() ?: 0)
        result = 31 * result + (locationName?.hashCode() ?: 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (lensModel?.hashCode() ?: 0)
        result = 31 * result + (focalLength?.hashCode() ?: 0)
        result = 31 * result + (apertureValue?.hashCode() ?: 0)
        result = 31 * result + (isoSpeedRatings?.hashCode() ?: 0)
        result = 31 * result + numberViews
        result = 31 * result + numberLikes
        result = 31 * result + numberShares
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (stateDescription?.hashCode() ?: 0)
        result = 31 * result + (discoverability?.hashCode() ?: 0)
        result = 31 * result + (if (like) 1 else 0)
        result = 31 * result + (if (view) 1 else 0)
        result = 31 * result + (if (new) 1 else 0)
        result = 31 * result + (if (isAdult) 1 else 0)
        result = 31 * result + (isInventory?.hashCode() ?: 0)
        result = 31 * result + (if (follow) 1 else 0)
        result = 31 * result + (webViewUrl?.hashCode() ?: 0)
        result = 31 * result + (deepLink?.hashCode() ?: 0)
        result = 31 * result + (previous?.hashCode() ?: 0)
        result = 31 * result + (next?.hashCode() ?: 0)
        result = 31 * result + progress.hashCode()
        result = 31 * result + totalDuration.hashCode()
        result = 31 * result + (project?.hashCode() ?: 0)
        result = 31 * result + (period?.hashCode() ?: 0)
        result = 31 * result + (fieldPartner?.hashCode() ?: 0)
        result = 31 * result + (rulesUrl?.hashCode() ?: 0)
        result = 31 * result + (giftsContest?.hashCode() ?: 0)
        result = 31 * result + (numberVotes?.hashCode() ?: 0)
        result = 31 * result + (vote?.hashCode() ?: 0)
        result = 31 * result + (dateTimeStart?.hashCode() ?: 0)
        result = 31 * result + (dateTimeEnd?.hashCode() ?: 0)
        result = 31 * result + (dateTimeTop?.hashCode() ?: 0)
        result = 31 * result + (if (premium) 1 else 0)
        result = 31 * result + (if (subscribed) 1 else 0)
        result = 31 * result + (support?.hashCode() ?: 0)
        result = 31 * result + (contestId?.hashCode() ?: 0)
        result = 31 * result + (cta?.hashCode() ?: 0)
        result = 31 * result + (numberComments?.hashCode() ?: 0)
        result = 31 * result + (comments?.hashCode() ?: 0)
        result = 31 * result + (if (subtitleOnTop) 1 else 0)
        result = 31 * result + (shutterSpeed?.hashCode() ?: 0)
        return result
    }

    // Lists every constructor property and includes nested children and comments through their own
    // toString. A document with many children or long content can therefore produce a very long
    // string.
    override fun toString(): String {
        return "Document(" +
                "id=$id, " +
                "user=$user, " +
                "title=$title, " +
                "urlVigWeb=$urlVigWeb, " +
                "description=$description, " +
                "categoryId=$categoryId, " +
                "categoryName=$categoryName, " +
                "urlContent=$urlContent, " +
                "type=$type, " +
                "childs=$childs, " +
                "childCount=$childCount, " +
                "content=$content, " +
                "tags=$tags, " +
                "dateTimeInserted=$dateTimeInserted, " +
                "dateTimeModified=$dateTimeModified, " +
                "dateTimeCreated=$dateTimeCreated, " +
                "dateTimeOriginal=$dateTimeOriginal, " +
                "artist=$artist, " +
                "copyright=$copyright, " +
                "duration=$duration, " +
                "gpsLongitude=$gpsLongitude, " +
                "gpsLatitude=$gpsLatitude, " +
                "locationName=$locationName, " +
                "model=$model, " +
                "lensModel=$lensModel, " +
                "focalLength=$focalLength, " +
                "apertureValue=$apertureValue, " +
                "isoSpeedRatings=$isoSpeedRatings, " +
                "numberViews=$numberViews, " +
                "numberLikes=$numberLikes, " +
                "numberShares=$numberShares, " +
                "width=$width, " +
                "height=$height, " +
                "state=$state, " +
                "stateDescription=$stateDescription, " +
                "discoverability=$discoverability, " +
                "like=$like, " +
                "view=$view, " +
                "new=$new, " +
                "isAdult=$isAdult, " +
                "isInventory=$isInventory, " +
                "follow=$follow, " +
                "webViewUrl=$webViewUrl, " +
                "deepLink=$deepLink, " +
                "previous=$previous, " +
                "next=$next, " +
                "progress=$progress, " +
                "totalDuration=$totalDuration, " +
                "project=$project, " +
                "period=$period, " +
                "fieldPartner=$fieldPartner, " +
                "rulesUrl=$rulesUrl, " +
                "giftsContest=$giftsContest, " +
                "numberVotes=$numberVotes, " +
                "vote=$vote, " +
                "dateTimeStart=$dateTimeStart, " +
                "dateTimeEnd=$dateTimeEnd, " +
                "dateTimeTop=$dateTimeTop, " +
                "premium=$premium, " +
                "subscribed=$subscribed, " +
                "support=$support, " +
                "contestId=$contestId, " +
                "cta=$cta, " +
                "numberComments=$numberComments, " +
                "comments=$comments, " +
                "subtitleOnTop=$subtitleOnTop, " +
                "shutterSpeed=$shutterSpeed)"
    }
}
