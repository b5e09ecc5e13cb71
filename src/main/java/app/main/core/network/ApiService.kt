/*
 * Declares the backend's HTTP endpoints; Retrofit builds the implementation from these
 * annotations, and NetworkUtility.getApiService supplies the instance. Suspend functions run
 * through Retrofit's own coroutine support and throw HttpException on a non-2xx status. Plain
 * functions go through NetworkUtility's blocking adapter: they run the request on the calling
 * thread and return the parsed body, so they must be called off the main thread. Paths are
 * relative and are joined to the base URL stored in the settings. Gson parses each answer into
 * JsonObject or the declared model type.
 */
package app.main.core.network

import app.core.lib.config.model.ConfigResponse
import com.google.gson.JsonObject
import app.main.core.network.model.UploadPicResponse
import okhttp3.MultipartBody
import org.galsavik.meet.myroom.model.RoomCorpModel
import app.meeting.core.join.model.RoomDetailsResponse
import org.galsavik.meet.network.models.CallStatus
import org.galsavik.meet.schedule.model.MeetingJoin
import app.core.shared.schedule.model.MeetingJoinResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Multipart
import retrofit2.http.Part
import retrofit2.http.Path
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import app.main.core.favourites.model.FavouriteRequest
import core.app.base.model.contacts.ContactGroups
import core.app.base.model.contacts.DirectoryContacts
import core.app.base.model.contacts.VcRooms
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.dashboard.view.activity.model.FavouritesResponse
import org.galsavik.meet.dashboard.view.activity.model.SearchResponse

/**
 * The backend's endpoints that the app calls.
 */
interface ApiService {
    /**
     * Gson serialises each Map body as a flat JSON object of its entries.
     */
    @POST("api/auth/otp")
    suspend fun sendOtp(@Body body: Map<String, String>): JsonObject

    @POST("api/auth/otp/verify")
    suspend fun verifyOtp(@Body body: Map<String, String>): JsonObject

    @POST("api/auth/email/check")
    suspend fun checkEmail(@Body body: Map<String, String>): JsonObject

    @POST("api/auth/password/reset")
    suspend fun resetPassword(@Body body: Map<String, String>): JsonObject

    @GET("api/app/config")
    suspend fun getAppConfig(@Query("version") version: String?): ConfigResponse

    @POST("api/feedback")
    suspend fun sendFeedback(@Body body: Map<String, String>): JsonObject

    @GET("api/auth/session")
    suspend fun checkSession(): JsonObject

    @GET("api/my_profile")
    suspend fun getProfile(): JsonObject

    @GET("api/favourites")
    suspend fun getFavourites(): JsonObject

    @POST("api/devices")
    suspend fun registerDevice(@Body body: Map<String, String>): JsonObject

    @GET("api/meetings/upcoming")
    suspend fun getUpcomingMeetings(): JsonObject

    // The calls below return their body on the calling thread (see NetworkUtility).
    @GET("api/meeting/meetingDetails/{id}")
    suspend fun getMeetingDetails(@Path("id") meetingId: String?): JsonObject

    @GET("api/meeting/join/{id}")
    suspend fun getJoinInfo(@Path("id") meetingId: String?): JsonObject

    @POST("api/meeting/join")
    suspend fun joinMeeting(@Body body: Map<String, String>): JsonObject

    /**
     * scope is sent as a query parameter and is left out when null.
     */
    @DELETE("api/meeting/{id}")
    suspend fun deleteMeeting(@Path("id") meetingId: String?, @Query("scope") scope: String?): JsonObject

    @PUT("api/meeting/{id}/participants")
    suspend fun updateParticipants(@Path("id") meetingId: String?, @Body body: Map<String, @JvmSuppressWildcards List<String>>): JsonObject

    /**
     * This function does not suspend: the blocking adapter returns the parsed response or throws
     * HttpException, and NetworkUtility wraps it in Single.fromCallable.
     */
    @POST("api/meeting")
    fun createMeeting(@Body body: RequestBody): MeetingJoinResponse

    @PUT("api/meeting/meetingDetails/{id}")
    fun updateMeeting(@Path("id") meetingId: String?, @Body body: RequestBody): MeetingJoin

    /**
     * Returns null when the server sends no body, because the blocking adapter hands back
     * response.body() unchanged.
     */
    @GET("api/call/status")
    fun getCallStatus(): CallStatus

    @GET("api/contacts/connections")
    fun getConnections(): JsonObject

    /**
     * Shares its path with getDirectoryContacts, which adds paging queries and parses into
     * DirectoryContacts; this one returns the raw JSON.
     */
    @GET("api/contacts/sync")
    fun getContactSync(): JsonObject

    @GET("api/invite_link")
    fun getInviteLink(): JsonObject

    @POST("api/report")
    fun reportProblem(@Body body: RequestBody): JsonObject

    @PUT("api/my_profile/room_settings")
    fun updateRoomSettings(@Body body: RequestBody): JsonObject

    @PUT("api/my_profile/room_pin")
    fun updateRoomPin(@Body body: RequestBody): JsonObject

    @POST("api/shorturl/roomdetails")
    fun getRoomDetails(@Body body: RequestBody): RoomDetailsResponse

    @POST("api/shorturl/roomdetails/host")
    fun getHostRoomDetails(@Body body: RequestBody): RoomDetailsResponse

    @POST("api/captcha/verify")
    fun verifyCaptcha(@Body body: RequestBody): JsonObject

    @POST("api/captcha/refresh")
    suspend fun refreshCaptcha(@Body body: RequestBody): JsonObject

    @POST("api/stopwaiting")
    fun stopWaiting(@Body body: RequestBody): JsonObject

    @POST("api/getroom")
    fun getRoom(@Body body: RequestBody): RoomCorpModel

    @PUT("api/my_profile/settings")
    fun updateSettings(@Body body: RequestBody): JsonObject

    @POST("api/my_profile/password")
    suspend fun changePassword(@Body body: Map<String, String>): JsonObject

    @PUT("api/my_profile")
    fun updateDisplayName(@Body body: RequestBody): JsonObject

    @PUT("api/my_profile/details")
    suspend fun updateProfileDetails(@Body body: Map<String, String>): JsonObject

    @DELETE("api/my_profile/profilepic")
    suspend fun removeProfilePic(): JsonObject

    @Multipart
    @POST("api/my_profile/uploadPic")
    fun uploadProfilePic(@Part file: MultipartBody.Part): UploadPicResponse

    @GET("api/contacts/requests")
    fun getContactRequests(): JsonObject

    @POST("api/contacts/requests")
    fun sendContactRequest(@Body body: Map<String, String>): JsonObject

    /**
     * answerContactRequest and cancelContactRequest share one URL and differ only by PUT and
     * DELETE.
     */
    @PUT("api/contacts/requests/{id}")
    fun answerContactRequest(@Path("id") requestId: String?, @Body body: Map<String, Boolean>): JsonObject

    @DELETE("api/contacts/requests/{id}")
    fun cancelContactRequest(@Path("id") requestId: String?): JsonObject

    /**
     * offset and limit page the list; a null query or limit is left out of the URL, while offset
     * is an Int and is always sent.
     */
    @GET("api/contacts/sync")
    fun getDirectoryContacts(@Query("offset") offset: Int, @Query("query") query: String?, @Query("limit") limit: Int?): DirectoryContacts

    @POST("api/contacts/phonebook")
    fun syncPhoneBook(@Body body: Map<String, @JvmSuppressWildcards List<String>>): DirectoryContacts

    @GET("api/groups")
    fun getGroups(@Query("offset") offset: Int, @Query("query") query: String?, @Query("limit") limit: Int?): ContactGroups

    @PUT("api/groups/{id}")
    fun renameGroup(@Path("id") groupId: String?, @Body body: Map<String, String>): GroupListModel

    @PUT("api/groups/{id}/members")
    fun updateGroupMembers(@Path("id") groupId: String?, @Body body: Map<String, @JvmSuppressWildcards List<String>>): GroupListModel

    @DELETE("api/groups/{id}")
    fun deleteGroup(@Path("id") groupId: String?): JsonObject

    @GET("api/vcrooms")
    fun getVcRooms(@Query("offset") offset: Int, @Query("query") query: String?, @Query("limit") limit: Int?): VcRooms

    @POST("api/vcrooms/members")
    suspend fun getVcRoomMembers(@Body body: Map<String, @JvmSuppressWildcards List<String>>): JsonObject

    @GET("api/search")
    fun search(@Query("type") type: String?, @Query("query") query: String?): SearchResponse

    /**
     * Shares its path with getFavourites, adding a type query and a typed FavouritesResponse
     * answer.
     */
    @GET("api/favourites")
    fun getFavouriteItems(@Query("type") type: String?): FavouritesResponse

    @POST("api/favourites/{type}")
    suspend fun addFavourite(@Path("type") type: String?, @Body request: FavouriteRequest): JsonObject

    @DELETE("api/favourites/{type}/{id}")
    suspend fun removeFavourite(@Path("type") type: String?, @Path("id") favouriteId: String?): JsonObject

    @GET("api/dialout/rooms")
    fun getDialOutRooms(): JsonObject

    /**
     * Values may be null; by default Gson leaves null entries out of the JSON.
     */
    @POST("api/dialout")
    suspend fun dialOut(@Body body: Map<String, String?>): JsonObject
    /**
     * Any? values let one map mix strings, lists and nulls; Gson serialises each one by its
     * runtime type.
     */
    @POST("api/chat/thread")
    suspend fun createConversation(@Body body: Map<String, @JvmSuppressWildcards Any?>): org.galsavik.meet.chat.model.Conversation

    @GET("api/chat/thread/{id}")
    suspend fun getConversation(@Path("id") conversationId: String): org.galsavik.meet.chat.model.Conversation

    @GET("api/chat/thread")
    suspend fun getConversations(): org.galsavik.meet.chat.model.GetConversationsResponse

    /**
     * Pages a thread's messages; offset and limit are always sent.
     */
    @GET("api/chat/thread/{id}/messages")
    suspend fun getChatMessages(@Path("id") conversationId: String, @Query("offset") offset: Int, @Query("limit") limit: Int): org.galsavik.meet.chat.model.GetChatMessagesResponse

    @POST("api/chat/thread/{id}/messages")
    suspend fun sendChatMessage(@Path("id") conversationId: String, @Body body: RequestBody): org.galsavik.meet.chat.model.ChatMessage

    @retrofit2.http.HTTP(method = "DELETE", path = "api/chat/{who}/{id}/messages", hasBody = true)
    suspend fun deleteChatMessages(@Path("who") who: String, @Path("id") conversationId: String, @Body body: RequestBody): org.galsavik.meet.webinar.model.SuccessResponse

    @PUT("api/chat/{who}/{id}/messages/read")
    suspend fun markRead(@Path("who") who: String, @Path("id") conversationId: String, @Body body: RequestBody): org.galsavik.meet.webinar.model.SuccessResponse

    @GET("api/chat/thread/{id}/files")
    suspend fun getChatFiles(@Path("id") conversationId: String): org.galsavik.meet.chat.model.GetChatMessagesResponse

    /**
     * The answer is a bare JSON array, parsed directly into the list.
     */
    @GET("api/chat/thread/{id}/participants")
    suspend fun getCallParticipants(@Path("id") conversationId: String, @Query("jiomeetId") meetingId: String): ArrayList<org.galsavik.meet.chat.model.PrivateChatParticipantsModel>

    @POST("api/chat/meeting/messages")
    suspend fun sendMessageInCall(@Body body: RequestBody): org.galsavik.meet.chat.model.ChatMessage

    /**
     * who again fills the path segment after chat; Gson serialises the request object as the body.
     */
    @POST("api/chat/{who}/details")
    suspend fun getChatDetails(@Path("who") who: String, @Body request: org.galsavik.meet.conference.model.ChatDetailsRequest): org.galsavik.meet.chat.model.GuestDetailsModel

    /**
     * Suspends, unlike the other group endpoints, and requires a non-null id in Kotlin.
     */
    @GET("api/groups/{id}")
    suspend fun getGroup(@Path("id") groupId: String): GroupListModel
}
