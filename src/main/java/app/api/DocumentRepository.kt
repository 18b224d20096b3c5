/*
 * Wraps a Retrofit REST interface for documents and lists behind suspend functions that callers
 * can use directly. Every repository method asks the ApiClient's Retrofit instance for a
 * DocumentService, calls one endpoint, and returns either the parsed model or a success flag.
 * Reads and most writes use suspend service methods. List edits, deletion and reports return
 * Call<Void>; these are run with execute() inside GlobalScope.async and reduced to
 * Response.isSuccessful. No state is kept between calls besides the injected client.
 */
package app.api

import com.talberex.common.models.Document
import com.talberex.common.models.Feedback
import com.talberex.common.models.TranslationResponse
import com.talberex.common.models.User
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Holds only the ApiClient, and each method builds its own service, so the repository imposes no
 * call order.
 */
class DocumentRepository(private val retrofitService: ApiClient) {

    /**
     * When searchId is null, Retrofit leaves the searchid query parameter out, so the plain
     * document URL is requested.
     */
    suspend fun getDocument(id: String, searchId: String? = null): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).getDocument(id, searchId)
    }

    /**
     * The three ordered feeds differ only in the order value passed to the shared list endpoint.
     * lastId and take go out as the lastid and take query parameters, and a null lastId is dropped
     * from the URL.
     */
    suspend fun getWinners(id: String, take:Int, lastId: String?): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).list(id, lastId,
                take, "WINNER")
    }

    suspend fun getRecent(id: String, take:Int, lastId: String?): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).list(id, lastId,
                take, "RECENT")
    }

    suspend fun getPopular(id: String, take:Int, lastId: String?): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).list(id, lastId,
                take, "POPULAR")
    }

    /**
     * Unlike the feed methods, take is nullable here, so both paging parameters may be left out of
     * the query.
     */
    suspend fun getLikes(id: String, lastId: String?, take: Int?): List<User> {
        return retrofitService.retrofit.create(DocumentService::class.java).getLikes(id, lastId, take)
    }

    /**
     * Uses the same endpoint as the feeds but passes no order argument, so the order parameter is
     * omitted from the request.
     */
    suspend fun listDocuments(id: String, lastId: String?, take:Int): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).list(id, lastId,
                take)
    }

    /**
     * Arguments arrive as (text, locale) but the service takes (locale, text). locale fills the
     * URL path and text is sent as a form field.
     */
    suspend fun translate(text: String, locale: String): TranslationResponse {
        return retrofitService.retrofit.create(DocumentService::class.java).translate(locale, text)
    }

    /**
     * POST
     */
    suspend fun createEmptyDocument(): Document {
        // Sends a POST to documents/ with no body, unlike createList, which posts a title and a
        // type.
        return retrofitService.retrofit.create(DocumentService::class.java).createEmptyDocument()
    }

    /**
     * This call resolves to the POST overload of update because a String second argument cannot
     * match the PATCH overload's Int? addView. It sends name and complete=true.
     */
    suspend fun completeDocument(id: String, name: String): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).update(id, name,
                true)
    }

    /**
     * Maps PostModel onto the POST form. Tags are joined with commas, so [a, b] becomes "a,b", and
     * an empty list sends an empty string rather than omitting the field. A null category leaves
     * categ out.
     */
    suspend fun searchDocuments(id: String, postModel: PostModel): Document {
        return with(postModel) {
            retrofitService.retrofit.create(DocumentService::class.java).update(
                    id = id,
                    title = title,
                    categ = category?.id,
                    description = description,
                    tags = tags.joinToString(","),
                    locationName = locationName,
                    gpslatitude = latitude,
                    gpslongitude = longitude,
                    location = placeId,
                    dateTimeOriginal = year,
                    isAdult = isAdult
            )
        }
    }

    /**
     * Reuses the document creation endpoint with type LIST, so a list is created through the same
     * route as a document.
     */
    suspend fun createList(title: String): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).createDocument(title,
                "LIST")
    }

    /**
     * Counter updates reach the PATCH overload through named arguments. Only the one delta is
     * sent, and every other field is null and omitted.
     */
    suspend fun addView(id: String): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).update(id, addView = 1)
    }

    suspend fun addShare(id: String): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).update(id, addShare = 1)
    }

    suspend fun addLike(id: String): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).update(id, addLike = 1)
    }

    suspend fun removeLike(id: String): Document {
        // Sends AddLike=-1, reversing addLike through the same delta field rather than a separate
        // endpoint.
        return retrofitService.retrofit.create(DocumentService::class.java).update(id, addLike = -1)
    }

    suspend fun addVote(id: String): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).update(id, addVote = 1)
    }

    suspend fun removeVote(id: String): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).update(id, addVote = -1)
    }

    /**
     * time is forwarded unchanged as AddTime, and no unit conversion happens here.
     */
    suspend fun addTime(id: String, time: Long): Document {
        return retrofitService.retrofit.create(DocumentService::class.java).update(id, addTime = time)
    }

    suspend fun addDocumentToList(listId: String, documentId: String): Boolean {
        val service = retrofitService.retrofit.create(DocumentService::class.java)
        // execute() blocks, so it runs inside GlobalScope.async on the default dispatcher while
        // await suspends the caller. The result is true only for a 2xx status. An IOException
        // thrown by execute is rethrown by await rather than returned as false.
        return GlobalScope.async {
            val call = service.editList(
                    id = listId,
                    addDocument = documentId)
            val response: Response<Void> = call.execute()
            response.isSuccessful
        }.await()
    }

    suspend fun changeListCover(listId: String, documentId: String): Boolean {
        val service = retrofitService.retrofit.create(DocumentService::class.java)
        return GlobalScope.async {
            val call = service.editList(
                    id = listId,
                    coverDocument = documentId)
            val response: Response<Void> = call.execute()
            response.isSuccessful
        }.await()
    }

    /**
     * documentIds is forwarded as one string in OrderDocument, with no splitting or checking here.
     */
    suspend fun documentsOrder(listId: String, documentIds: String): Boolean {
        val service = retrofitService.retrofit.create(DocumentService::class.java)
        return GlobalScope.async {
            val call = service.editList(
                    id = listId,
                    orderDocument = documentIds)
            val response: Response<Void> = call.execute()
            response.isSuccessful
        }.await()
    }

    /**
     * follow=true sends AddFollow=1 and follow=false sends AddFollow=-1, both through the same
     * list PATCH.
     */
    suspend fun follow(listId: String, follow: Boolean): Boolean {
        val service = retrofitService.retrofit.create(DocumentService::class.java)
        return GlobalScope.async {
            val call = service.editList(
                    id = listId,
                    addFollow = if (follow) 1 else -1)
            val response: Response<Void> = call.execute()
            response.isSuccessful
        }.await()
    }

    /**
     * DELETE
     */
    suspend fun deleteDocument(id: String): Boolean {
        // Uses the same execute-and-check pattern as the list edits, so any non-2xx response
        // yields false.
        val service = retrofitService.retrofit.create(DocumentService::class.java)
        return GlobalScope.async {
            val call = service.delete(id)
            val response: Response<Void> = call.execute()
            response.isSuccessful
        }.await()
    }

    /**
     * Feedback
     */
    suspend fun reportDocument(id: String, feedback: Feedback?, comment: String?): Boolean {
        // A null feedback leaves option out of the form. type keeps its default DOC.
        val service = retrofitService.retrofit.create(DocumentService::class.java)
        return GlobalScope.async {
            val call = service.report(
                    id,
                    option = feedback?.id,
                    comment = comment)
            val response: Response<Void> = call.execute()
            response.isSuccessful
        }.await()
    }

    interface DocumentService {

        @GET("documents/{id}")
        suspend fun getDocument(@Path("id") id: String,
                                @Query("searchid") searchId: String? = null): Document

        /**
         * Shares the URL of getDocument, with extra query parameters for paging and ordering.
         */
        @GET("documents/{id}")
        suspend fun list(@Path("id") id: String,
                         @Query("lastid") lastId: String? = null,
                         @Query("take") take: Int? = null,
                         @Query("order") order: String? = null): Document

        @GET("documents/{id}/likes")
        suspend fun getLikes(@Path("id") id: String,
                             @Query("lastId") lastId: String? = null,
                             @Query("take") take: Int? = null): List<User>

        @FormUrlEncoded
        @POST("translate/{locale}")
        suspend fun translate(@Path("locale") locale: String, @Field("text") text: String): TranslationResponse

        @FormUrlEncoded
        @POST("documents/")
        suspend fun createDocument(@Field("title") title: String, @Field("type") type: String): Document

        @POST("documents/")
        suspend fun createEmptyDocument(): Document

        /**
         * Two overloads share the name update. This POST one carries metadata and the complete
         * flag, while the PATCH one below carries counter deltas.
         */
        @FormUrlEncoded
        @POST("documents/{id}")
        suspend fun update(@Path("id") id: String,
                           @Field("name") name: String? = null,
                           @Field("complete") complete: Boolean? = null,
                           @Field("title") title: String? = null,
                           @Field("categ") categ: String? = null,
                           @Field("description") description: String? = null,
                           @Field("tags") tags: String? = null,
                           @Field("locationName") locationName: String? = null,
                           @Field("gpslatitude") gpslatitude: Double? = null,
                           @Field("gpslongitude") gpslongitude: Double? = null,
                           @Field("location") location: String? = null,
                           @Field("DateTimeOriginal") dateTimeOriginal: String? = null,
                           @Field("isAdult") isAdult: Boolean? = null): Document

        /**
         * Deltas may be negative, since removeLike and removeVote send -1. AddTime is a Long,
         * unlike the Int counters.
         */
        @FormUrlEncoded
        @PATCH("documents/{id}")
        suspend fun update(@Path("id") id: String,
                           @Field("AddView") addView: Int? = null,
                           @Field("AddShare") addShare: Int? = null,
                           @Field("AddLike") addLike: Int? = null,
                           @Field("AddVote") addVote: Int? = null,
                           @Field("AddTime") addTime: Long? = null): Document

        /**
         * Returns Call<Void> instead of suspending, so callers must execute it themselves. Only
         * fields given non-null values are sent.
         */
        @FormUrlEncoded
        @PATCH("lists/{id}")
        fun editList(@Path("id") id: String,
                     @Field("AddDocument") addDocument: String? = null,
                     @Field("RemoveDocument") removeDocument: String? = null,
                     @Field("AddFollow") addFollow: Int? = null,
                     @Field("CoverDocument") coverDocument: String? = null,
                     @Field("OrderDocument") orderDocument: String? = null): Call<Void>

        /**
         * type defaults to DOC, while option has no default, so callers must pass it even when it
         * is null.
         */
        @FormUrlEncoded
        @POST("feedback")
        fun report(@Field("id") id: String,
                   @Field("type") type: String = "DOC",
                   @Field("option") option: String?,
                   @Field("comment") comment: String? = null): Call<Void>

        @DELETE("documents/{id}")
        fun delete(@Path("id") documentId: String): Call<Void>

    }

}
