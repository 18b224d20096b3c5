/*
 * Wraps the backend's user endpoints (login, profile, following, messaging and notifications)
 * behind suspend methods, and also reads the stored token and user id. Each repository method
 * builds a UserApi proxy from the Retrofit instance held by ApiClient and forwards its arguments,
 * sometimes adapting them first, for example by encoding the Apple access token or fixing the
 * follow delta. UserApi's Retrofit annotations hold the paths, form field names and query names.
 * Login results go back to the caller, and this class never writes them into ConfigStore.
 */
package app.api

import android.util.Base64
import config.ConfigStore
import com.talberex.common.models.Conversation
import com.talberex.common.models.Document
import com.talberex.common.models.ExplorerApiKey
import com.talberex.common.models.Message
import com.talberex.common.models.Notification
import com.talberex.common.models.User
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import java.nio.charset.Charset

/**
 * The ApiClient supplies the Retrofit instance used for every request, and the ConfigStore is only
 * read here, never written.
 */
class UserRepository(
    private val retrofitService: ApiClient,
    private val userStorage: ConfigStore
) {
    /**
     * Returns whatever token the store holds, or null. Nothing in this class fetches or refreshes
     * it.
     */
    fun getToken(): String? = userStorage.getToken()

    fun getUserId(): String? = userStorage.getUserId()

    /**
     * Posts the Facebook token and the consent flags as form fields and returns the server's
     * ExplorerApiKey without storing it.
     */
    suspend fun loginWithFacebook(fbToken: String, cgu: Boolean, newsletter: Boolean, newsletterPartner: Boolean): ExplorerApiKey {
        return retrofitService.retrofit.create(UserApi::class.java).loginWithFacebook(fbToken, cgu, newsletter, newsletterPartner)
    }

    suspend fun loginWithGoogle(googleToken: String, cgu: Boolean, newsletter: Boolean, newsletterPartner: Boolean): ExplorerApiKey {
        return retrofitService.retrofit.create(UserApi::class.java).loginWithGoogle(googleToken, cgu, newsletter, newsletterPartner)
    }

    /**
     * The name and email arrive in the reverse order from the one UserApi expects. They are passed
     * by position as email then name to match UserApi's Email and FirstName fields.
     */
    suspend fun loginWithApple(appleToken: String, accessToken: String, name: String, email: String, cgu: Boolean, newsletter: Boolean,
                               newsletterPartner: Boolean): ExplorerApiKey {
        // The access token is turned into UTF-8 bytes and encoded as URL-safe Base64 with no line
        // breaks. NO_WRAP and URL_SAFE are separate single-bit flags, so xor sets both, just as or
        // would.
        val accessEncode = Base64.encodeToString(accessToken.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP xor Base64.URL_SAFE)
        // Besides the caller's values, a fixed redirect URI is sent as the Redirect_Uri form
        // field.
        return retrofitService.retrofit.create(UserApi::class.java).loginWithApple(appleToken, accessEncode, email, name,
                "https://auth-handler.example/__/auth/handler", cgu, newsletter, newsletterPartner)
    }

    suspend fun getProfile(): User {
        return retrofitService.retrofit.create(UserApi::class.java).getProfile()
    }

    suspend fun updateProfile(user: User): User {
        return retrofitService.retrofit.create(UserApi::class.java).updateProfile(user)
    }

    /**
     * Sends only the ProfilImage form field to the same profile path that updateProfile uses. The
     * server returns the updated User.
     */
    suspend fun updateProfileImage(profileImage: String): User {
        return retrofitService.retrofit.create(UserApi::class.java).updateProfileImage(profileImage)
    }

    /**
     * Returns Unit. The token is posted as the AndroidToken field of the profile form.
     */
    suspend fun registerAndroidToken(androidToken: String) {
        return retrofitService.retrofit.create(UserApi::class.java).registerAndroidToken(androidToken)
    }

    /**
     * Paginated with a cursor. lastId is always sent, and Retrofit leaves the take query parameter
     * out when it is null.
     */
    suspend fun searchUsers(search: String, lastId: String, take: Int?): List<User> {
        return retrofitService.retrofit.create(UserApi::class.java).searchUsers(search, lastId, take)
    }

    suspend fun getUser(id: String): User {
        return retrofitService.retrofit.create(UserApi::class.java).getUser(id)
    }

    /**
     * Follow and unfollow share one PUT call that differs only in AddFollow. Here it is 1.
     */
    suspend fun followUser(id: String): User {
        return retrofitService.retrofit.create(UserApi::class.java).followUser(id, 1)
    }

    /**
     * Sends AddFollow as -1 to the same endpoint followUser uses, so the server receives a delta
     * rather than a separate unfollow route.
     */
    suspend fun unfollowUser(id: String): User {
        return retrofitService.retrofit.create(UserApi::class.java).followUser(id, -1)
    }

    suspend fun getDocuments(): List<Document> {
        return retrofitService.retrofit.create(UserApi::class.java).getDocuments()
    }

    suspend fun getFollowers(id: String, lastId: String, take: Int?): List<User> {
        return retrofitService.retrofit.create(UserApi::class.java).getFollowers(id, lastId, take)
    }

    /**
     * The response is a list of Message, not the single message that was sent.
     */
    suspend fun sendMessage(id: String, text: String): List<Message> {
        return retrofitService.retrofit.create(UserApi::class.java).sendMessage(id, text)
    }

    suspend fun getMessages(id: String, lastId: String, take: Int?): List<Message> {
        return retrofitService.retrofit.create(UserApi::class.java).getMessages(id, lastId, take)
    }

    suspend fun getConversations(lastId: String, take: Int?): List<Conversation> {
        return retrofitService.retrofit.create(UserApi::class.java).getConversations(lastId, take)
    }

    suspend fun getNotifications(lastId: String, take: Int?): List<Notification> {
        return retrofitService.retrofit.create(UserApi::class.java).getNotifications(lastId, take)
    }

    /**
     * Sets view to true and passes text as null. Retrofit drops null form fields, so only
     * view=true reaches the server.
     */
    suspend fun markMessageAsRead(id: String, idMessage: String): Message {
        return retrofitService.retrofit.create(UserApi::class.java).updateMessage(id, idMessage, true, null)
    }

    /**
     * Only the text field is sent. view keeps its default of null and is omitted, so this call
     * does not change read state. The message's own id selects the path segment.
     */
    suspend fun updateMessage(id: String, message: Message): Message {
        return retrofitService.retrofit.create(UserApi::class.java).updateMessage(id, message.id, text = message.text)
    }

    /**
     * Returns the raw ResponseBody because the delete response is not parsed into a model here.
     */
    suspend fun deleteMessage(id: String, idMessage: String): ResponseBody {
        return retrofitService.retrofit.create(UserApi::class.java).deleteMessage(id, idMessage)
    }

    /**
     * Clears all notifications and returns the list the server sends back.
     */
    suspend fun deleteNotifications(): List<Notification> {
        return retrofitService.retrofit.create(UserApi::class.java).deleteNotifications()
    }

    /**
     * True whenever the store holds any token. Neither the server nor expiry is checked.
     */
    fun isLoggedIn(): Boolean {
        return userStorage.getToken() != null
    }

    /**
     * Declares each endpoint's path, HTTP verb and parameter names. Retrofit generates the
     * implementation used by the methods above.
     */
    interface UserApi {
        /**
         * All three logins post to the same login path and differ only in their form fields.
         */
        @FormUrlEncoded
        @POST("login")
        suspend fun loginWithFacebook(@Field("FBToken") fbToken: String,
                                      @Field("Cgu") cgu: Boolean,
                                      @Field("Newsletter") newsletter: Boolean,
                                      @Field("NewsletterPartner") newsletterPartner: Boolean): ExplorerApiKey

        @FormUrlEncoded
        @POST("login")
        suspend fun loginWithGoogle(@Field("GoogleToken") googleToken: String,
                                    @Field("Cgu") cgu: Boolean,
                                    @Field("Newsletter") newsletter: Boolean,
                                    @Field("NewsletterPartner") newsletterPartner: Boolean): ExplorerApiKey

        /**
         * Form field order here is email before first name, which is why loginWithApple passes its
         * arguments swapped.
         */
        @FormUrlEncoded
        @POST("login")
        suspend fun loginWithApple(@Field("AppleToken") appleToken: String,
                                   @Field("AppleAccessToken") AppleAccessToken: String,
                                   @Field("Email") email: String,
                                   @Field("FirstName") firstName: String,
                                   @Field("Redirect_Uri") redirectUri: String,
                                   @Field("Cgu") cgu: Boolean,
                                   @Field("Newsletter") newsletter: Boolean,
                                   @Field("NewsletterPartner") newsletterPartner: Boolean): ExplorerApiKey

        @GET("profile")
        suspend fun getProfile(): User

        /**
         * Sends the whole User as the request body, while the other two profile posts send form
         * fields.
         */
        @POST("profile")
        suspend fun updateProfile(@Body user: User): User

        @FormUrlEncoded
        @POST("profile")
        suspend fun updateProfileImage(@Field("ProfilImage") image: String): User

        @FormUrlEncoded
        @POST("profile")
        suspend fun registerAndroidToken(@Field("AndroidToken") token: String)

        @GET("users")
        suspend fun searchUsers(@Query("search") search: String,
                                @Query("lastId") lastId: String,
                                @Query("take") take: Int?): List<User>

        @GET("users/{id}")
        suspend fun getUser(@Path("id") id: String): User

        /**
         * AddFollow is nullable, but the repository always passes 1 or -1.
         */
        @FormUrlEncoded
        @PUT("users/{id}")
        suspend fun followUser(@Path("id") id: String, @Field("AddFollow") addFollow: Int?): User

        @GET("userdocuments")
        suspend fun getDocuments(): List<Document>

        @GET("users/{id}/followers")
        suspend fun getFollowers(@Path("id") id: String,
                                 @Query("lastId") lastId: String,
                                 @Query("take") take: Int?): List<User>

        @FormUrlEncoded
        @POST("messager/{id}")
        suspend fun sendMessage(@Path("id") id: String, @Field("text") text: String): List<Message>

        @GET("messager/{id}")
        suspend fun getMessages(@Path("id") id: String,
                                @Query("lastId") lastId: String,
                                @Query("take") take: Int?): List<Message>

        @GET("messager")
        suspend fun getConversations(@Query("lastId") lastId: String,
                                     @Query("take") take: Int?): List<Conversation>

        @GET("notifs")
        suspend fun getNotifications(@Query("lastId") lastId: String,
                                     @Query("take") take: Int?): List<Notification>

        @FormUrlEncoded
        @PUT("messager/{id}/{idMessage}")
        suspend fun updateMessage(@Path("id") id: String,
                                  @Path("idMessage") idMessage: String,
                                  @Field("view") view: Boolean? = null,
                                  @Field("text") text: String? = null
        ): Message

        /**
         * Addresses one message through the conversation id and the message id, the same two path
         * segments that updateMessage uses.
         */
        @DELETE("messager/{id}/{idMessage}")
        suspend fun deleteMessage(@Path("id") id: String,
                                  @Path("idMessage") idMessage: String): ResponseBody

        @DELETE("notifs")
        suspend fun deleteNotifications(): List<Notification>
    }
}
