package app.main.core.network

import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST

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
}
