/*
 * resetPassword runs on the IO dispatcher and returns the answer's status, the message derived
 * from an HttpException, or null. A missing status field throws inside the try and also ends as
 * null. The HttpException catch must stay first, since the first matching catch wins.
 */
package org.galsavik.meet.authentication.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.main.core.network.NetworkUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Asks the backend to send a password-reset email. The result is the backend's status, or its
 * error message when it refuses; null when it could not be reached.
 */
class PasswordViewModel(application: Application) : AndroidViewModel(application) {
    suspend fun resetPassword(email: String): String? = withContext(Dispatchers.IO) {
        try {
            NetworkUtility.getInstance(getApplication()).apiService.resetPassword(mapOf("email" to email))
                .get("status").asString
        } catch (e: HttpException) {
            NetworkUtility.getErrorMessage(e)
        } catch (e: Exception) {
            null
        }
    }
}
