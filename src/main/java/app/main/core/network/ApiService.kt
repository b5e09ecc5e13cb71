package app.main.core.network

import app.core.lib.config.model.ConfigResponse
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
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
}
