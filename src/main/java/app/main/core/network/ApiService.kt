package app.main.core.network

import app.core.lib.config.model.ConfigResponse
import com.google.gson.JsonObject
import app.main.core.network.model.UploadPicResponse
import okhttp3.MultipartBody
import org.galsavik.meet.myroom.model.RoomCorpModel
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

/**
 * The backend's endpoints that the app calls.
 */
interface ApiService {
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

    @DELETE("api/meeting/{id}")
    suspend fun deleteMeeting(@Path("id") meetingId: String?, @Query("scope") scope: String?): JsonObject

    @PUT("api/meeting/{id}/participants")
    suspend fun updateParticipants(@Path("id") meetingId: String?, @Body body: Map<String, @JvmSuppressWildcards List<String>>): JsonObject

    @POST("api/meeting")
    fun createMeeting(@Body body: RequestBody): MeetingJoinResponse

    @PUT("api/meeting/meetingDetails/{id}")
    fun updateMeeting(@Path("id") meetingId: String?, @Body body: RequestBody): MeetingJoin

    @GET("api/call/status")
    fun getCallStatus(): CallStatus

    @GET("api/contacts/connections")
    fun getConnections(): JsonObject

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

    @GET("api/groups")
    fun getGroups(): JsonObject
}
