/*
 * Wraps a Retrofit search API behind suspend calls. Each repository method builds the SearchApi
 * proxy from the shared ApiClient's Retrofit instance, forwards its arguments to one endpoint and
 * returns the decoded model. Most query-driven calls read their filters from SearchQuery, a
 * mutable Parcelable holder that callers can fill, clear and pass between Android components. The
 * other calls take plain ids, paging cursors and page sizes. Paging goes through lastId and take,
 * and Retrofit leaves any null argument's query parameter out of the request.
 */
package app.api

import android.os.Parcel
import android.os.Parcelable
import com.talberex.common.models.AutoComplete
import com.talberex.common.models.MapItem
import com.talberex.common.models.Place
import com.talberex.common.models.SearchResult
import com.talberex.common.models.Section
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The class keeps no state besides the client, and SearchApi is re-created through Retrofit.create
 * on every call, so no proxy is reused between requests.
 */
class SearchRepository internal constructor(private val retrofitService: ApiClient) {
    suspend fun autoComplete(searchText: String): AutoComplete {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).autoComplete(searchText)
    }

    suspend fun getPlace(id: String): Place {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).getPlace(id)
    }

    /**
     * take defaults to 12 sections, and tab is substituted into the path, so tab "home" requests
     * homepage/home.
     */
    suspend fun getHomepageSections(tab: String, take: Int = 12): List<Section> {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).getHomepage(tab, take)
    }

    suspend fun getMapItems(): List<MapItem> {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).getMapItems()
    }

    /**
     * Sends only searchText, categs, type and placeId to the map endpoint. Order, user, tags and
     * relatedId go as null whatever the query holds, and the bounding-box fields are not sent.
     */
    suspend fun searchMap(query: SearchQuery): List<MapItem> {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).mapSearch(
            query.searchText,
            query.categs,
            null,
            query.type,
            null,
            null,
            null,
            query.placeId
        )
    }

    /**
     * Bounds the map request by the query's top-left and bottom-right corners; any corner
     * coordinate left null is dropped from the request rather than sent empty.
     */
    suspend fun getMapItemsInArea(query: SearchQuery): List<MapItem> {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).getMapItemsInArea(
            query.categs,
            query.type,
            query.latitudeTopLeft,
            query.longitudeTopLeft,
            query.latitudeBottomRight,
            query.longitudeBottomRight,
            query.placeId,
            query.searchText
        )
    }

    /**
     * Fixes order to "POP" and leaves every filter unset, so the request carries order plus
     * whichever of lastId and take are non-null.
     */
    suspend fun searchPopular(lastId: String?, take: Int?): SearchResult {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).search(
            order = "POP",
            lastId = lastId,
            take = take)
    }

    suspend fun searchPlaces(searchText: String): List<Place> {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).searchPlaces(searchText)
    }

    /**
     * Forwards the query's text, category, type, place and bounding box plus paging. As in
     * searchMap, order, user, tags and relatedId are passed as null, so those SearchQuery fields
     * have no effect here.
     */
    suspend fun search(query: SearchQuery, lastId: String?, take: Int?): SearchResult {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).search(
            query.searchText,
            query.categs,
            null,
            query.type,
            null,
            null,
            null,
            query.placeId,
            query.latitudeTopLeft,
            query.longitudeTopLeft,
            query.latitudeBottomRight,
            query.longitudeBottomRight,
            lastId,
            take)
    }

    /**
     * lastId may be null for the first page, while take is non-null and so is always sent.
     */
    suspend fun getHomepageSection(sectionId: String, lastId: String?, take: Int): Section {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).getHomepageSection(
            id = sectionId,
            lastId = lastId,
            take = take)
    }

    /**
     * Combines the "POP" order with relatedid; the named arguments leave every other filter at its
     * null default.
     */
    suspend fun searchRelated(relatedId: String, lastId: String?, take: Int): SearchResult {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).search(
            order = "POP",
            relatedId = relatedId,
            lastId = lastId,
            take = take)
    }

    /**
     * Unlike the other paged calls, lastId is non-null here, so the lastId parameter is always
     * present in the request.
     */
    suspend fun searchByUser(user: String, type: String, lastId: String, take: Int): SearchResult {
        return retrofitService.retrofit.create(SearchRepository.SearchApi::class.java).search(
            type = type,
            user = user,
            lastId = lastId,
            take = take)
    }

    /**
     * Paths are relative to the Retrofit instance's base URL, and query names, including the
     * mixed-case User and GPS* keys, are sent exactly as written.
     */
    interface SearchApi {
        @GET("homepage/{tab}")
        suspend fun getHomepage(@Path("tab") tab: String, @Query("take") take: Int?): List<Section>

        /**
         * Shared by search, searchPopular, searchRelated and searchByUser; the null defaults let
         * callers use named arguments and set only the filters they need.
         */
        @GET("search")
        suspend fun search(
            @Query("searchtext") searchText: String? = null,
            @Query("categs") categs: String? = null,
            @Query("order") order: String? = null,
            @Query("type") type: String? = null,
            @Query("User") user: String? = null,
            @Query("tags") tags: String? = null,
            @Query("relatedid") relatedId: String? = null,
            @Query("placeid") placeId: String? = null,
            @Query("GPSLatUpLeft") latitudeTopLeft: Double? = null,
            @Query("GPSLongUpLeft") longitudeTopLeft: Double? = null,
            @Query("GPSLatLowRight") latitudeBottomRight: Double? = null,
            @Query("GPSLongLowRight") longitudeBottomRight: Double? = null,
            @Query("lastId") lastId: String? = null,
            @Query("take") take: Int? = null
        ): SearchResult

        @GET("map")
        suspend fun getMapItems(): List<MapItem>

        /**
         * Same path as getMapItems but with no defaults, so every argument must be supplied
         * positionally, and nulls drop their parameters.
         */
        @GET("map")
        suspend fun getMapItemsInArea(
            @Query("categs") categs: String?,
            @Query("type") type: String?,
            @Query("GPSLatUpLeft") latitudeTopLeft: Double?,
            @Query("GPSLongUpLeft") longitudeTopLeft: Double?,
            @Query("GPSLatLowRight") latitudeBottomRight: Double?,
            @Query("GPSLongLowRight") longitudeBottomRight: Double?,
            @Query("placeid") placeId: String?,
            @Query("searchtext") searchText: String?
        ): List<MapItem>

        @GET("map")
        suspend fun mapSearch(
            @Query("searchtext") searchText: String? = null,
            @Query("categs") categs: String? = null,
            @Query("order") order: String? = null,
            @Query("type") type: String? = null,
            @Query("User") user: String? = null,
            @Query("tags") tags: String? = null,
            @Query("relatedid") relatedId: String? = null,
            @Query("placeid") placeId: String? = null
        ): List<MapItem>

        @GET("auto")
        suspend fun autoComplete(@Query("searchtext") searchText: String): AutoComplete

        @GET("homepagesection/{id}")
        suspend fun getHomepageSection(
            @Path("id") id: String,
            @Query("lastId") lastId: String?,
            @Query("take") take: Int?
        ): Section

        /**
         * This endpoint names its text parameter search, not searchtext as the others do.
         */
        @GET("placessearch")
        suspend fun searchPlaces(@Query("search") searchText: String): List<Place>

        @GET("places/{id}")
        suspend fun getPlace(@Path("id") id: String): Place
    }

    /**
     * The var fields let one instance be edited in place and reset with clear(). Latitude,
     * longitude and url are stored and parcelled but are not read by any request method in this
     * class.
     */
    data class SearchQuery(
        var searchText: String? = null,
        var categs: String? = null,
        var order: String? = null,
        var type: String? = null,
        var user: String? = null,
        var tags: String? = null,
        var relatedId: String? = null,
        var placeId: String? = null,
        var latitude: Double? = null,
        var longitude: Double? = null,
        var latitudeTopLeft: Double? = null,
        var longitudeTopLeft: Double? = null,
        var latitudeBottomRight: Double? = null,
        var longitudeBottomRight: Double? = null,
        var url: String? = null
    ) : Parcelable {
        /**
         * Nulls every field, returning the query to the state of a default-constructed instance.
         */
        fun clear() {
            searchText = null
            categs = null
            order = null
            type = null
            user = null
            tags = null
            relatedId = null
            placeId = null
            latitude = null
            longitude = null
            latitudeTopLeft = null
            longitudeTopLeft = null
            latitudeBottomRight = null
            longitudeBottomRight = null
            url = null
        }

        override fun describeContents() = 0

        // Each nullable double is preceded by a flag: 1 if a value follows, 0 for null
        override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
            // Write order must match the constructor argument order read in createFromParcel;
            // strings are written directly because writeString accepts null.
            writeString(searchText)
            writeString(categs)
            writeString(order)
            writeString(type)
            writeString(user)
            writeString(tags)
            writeString(relatedId)
            writeString(placeId)
            // For latitude = 48.2 this writes the int 1 and then the double 48.2. A null latitude
            // writes only 0 and no double, so the parcel's length depends on which coordinates are
            // set.
            if (latitude != null) {
                writeInt(1)
                // The ?.let is needed because a mutable property cannot be smart-cast, even though
                // this branch has already checked it for null.
                latitude?.let { writeDouble(it) }
            } else {
                writeInt(0)
            }
            if (longitude != null) {
                writeInt(1)
                longitude?.let { writeDouble(it) }
            } else {
                writeInt(0)
            }
            if (latitudeTopLeft != null) {
                writeInt(1)
                latitudeTopLeft?.let { writeDouble(it) }
            } else {
                writeInt(0)
            }
            if (longitudeTopLeft != null) {
                writeInt(1)
                longitudeTopLeft?.let { writeDouble(it) }
            } else {
                writeInt(0)
            }
            if (latitudeBottomRight != null) {
                writeInt(1)
                latitudeBottomRight?.let { writeDouble(it) }
            } else {
                writeInt(0)
            }
            if (longitudeBottomRight != null) {
                writeInt(1)
                longitudeBottomRight?.let { writeDouble(it) }
            } else {
                writeInt(0)
            }
            writeString(url)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SearchQuery> = object : Parcelable.Creator<SearchQuery> {
                // Kotlin evaluates these arguments left to right, matching the write order: eight
                // strings, then six flag-guarded doubles, then url. A flag of 1 followed by 48.2
                // yields latitude 48.2, and a flag of 0 yields null without consuming a double.
                override fun createFromParcel(source: Parcel): SearchQuery = SearchQuery(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() != 0) source.readDouble() else null,
                    if (source.readInt() != 0) source.readDouble() else null,
                    if (source.readInt() != 0) source.readDouble() else null,
                    if (source.readInt() != 0) source.readDouble() else null,
                    if (source.readInt() != 0) source.readDouble() else null,
                    if (source.readInt() != 0) source.readDouble() else null,
                    source.readString()
                )

                override fun newArray(size: Int): Array<SearchQuery?> = arrayOfNulls(size)
            }
        }
    }
}
