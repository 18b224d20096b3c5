/*
 * Wraps a Retrofit interface for comment endpoints so callers pass plain arguments instead of
 * request bodies. Each wrapper builds a new API proxy from the shared client's Retrofit instance.
 * It packs its arguments into a Moshi JSON body, form fields or query parameters, and returns the
 * server's reply. Posting and editing use the same body type and differ in which optional id is
 * set.
 */
package com.talberex.common.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.talberex.common.models.Comment
import com.talberex.common.models.Feedback
import app.api.ApiClient
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

class CommentsRepository(private val service: ApiClient) {
    interface CommentApi {

        @PUT("commentary")
        suspend fun updateComment(@Body body: CreateComment): Comment

        @POST("commentary")
        suspend fun postComment(@Body body: CreateComment): Comment

        @POST("commentary/like")
        suspend fun likeComment(@Body body: CreateLike): Any

        /**
         * Sent as form fields, not JSON. Retrofit leaves out a null comment field, and type falls
         * back to COMMENTARY.
         */
        @POST("feedback")
        @FormUrlEncoded
        suspend fun reportFeedback(
            @Field("id") id: String,
            @Field("type") type: String = "COMMENTARY",
            @Field("option") option: String,
            @Field("comment") comment: String? = null
        ): Response<Unit>

        /**
         * Retrofit leaves a null lastId out of the query string, so only DocumentId and Take are
         * sent.
         */
        @GET("commentary")
        suspend fun getComments(
            @Query("DocumentId") documentId: String,
            @Query("LastId") lastId: String?,
            @Query("Take") take: Int
        ): List<Comment>

        /**
         * Returning a Response means an HTTP error status comes back inside it instead of as a
         * thrown exception.
         */
        @DELETE("commentary")
        suspend fun deleteComment(
            @Query("commentaryId") commentId: String
        ): Response<Unit>
    }

    suspend fun deleteComment(commentId: String) {
        service.retrofit.create(CommentApi::class.java).deleteComment(commentId)
    }

    /**
     * The PUT body carries commentId and no parentId. For example, (d1, c7, "hi") becomes
     * documentId=d1, CommentaryId=c7, content=hi.
     */
    suspend fun updateComment(documentId: String, commentId: String, content: String): Comment {
        val createComment = CreateComment(
            documentId = documentId, commentId = commentId,
            content = content
        )
        return service.retrofit.create(CommentApi::class.java).updateComment(createComment)
    }

    suspend fun getComments(documentId: String, lastId: String?, take: Int): List<Comment> {
        return service.retrofit.create(CommentApi::class.java).getComments(documentId, lastId, take)
    }

    suspend fun likeComment(commentId: String): Any {
        val like = CreateLike(commentId)
        return service.retrofit.create(CommentApi::class.java).likeComment(like)
    }

    suspend fun reportFeedback(
        id: String, option: Feedback, comment: String?
    ) {
        // Only the Feedback's id is sent, as the option field.
        service.retrofit.create(CommentApi::class.java).reportFeedback(
            id = id, option = option.id, comment = comment
        )
    }

    /**
     * Builds the POST body with parentId and no commentId, the opposite of updateComment's body.
     */
    suspend fun replyToComment(documentId: String, content: String, parentId: String?): Comment {
        val createComment =
            CreateComment(documentId = documentId, parentId = parentId, content = content)
        return service.retrofit.create(CommentApi::class.java).postComment(createComment)
    }


    /**
     * By default, Moshi leaves null properties out, so an optional id that is not set does not
     * appear in the JSON.
     */
    @JsonClass(generateAdapter = true)
    data class CreateComment(
        @Json(name = "documentId") val documentId: String,
        @Json(name = "parentId") val parentId: String? = null,
        @Json(name = "content") val content: String,
        @Json(name = "CommentaryId") val commentId: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class CreateLike(
        @Json(name = "commentaryId") val commentId: String
    )
}
