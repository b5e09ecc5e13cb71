/*
 * isEmailRegistered posts {"email": ...} on the IO dispatcher and reads the answer's "registered"
 * field as a boolean. Network errors and a missing field are not caught, so they reach the
 * suspending caller.
 */
package org.galsavik.meet.authentication.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.main.core.network.NetworkUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the backend whether an email belongs to a registered user.
 */
class EmailIdentityViewModel(application: Application) : AndroidViewModel(application) {
    suspend fun isEmailRegistered(email: String): Boolean = withContext(Dispatchers.IO) {
        NetworkUtility.getInstance(getApplication()).apiService.checkEmail(mapOf("email" to email))
            .get("registered").asBoolean
    }
}
