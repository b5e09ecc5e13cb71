/*
 * authState emits once, when first observed: null if checkSession returns normally, otherwise the
 * exception it threw. A refused session and an unreachable backend both arrive as non-null.
 */
package org.galsavik.meet.authentication.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.main.core.network.NetworkUtility

/** Whether the stored session is still valid: null when it is, else the backend's refusal. */
class AuthViewModel(application: Application) : AndroidViewModel(application) {
    val authState: LiveData<Throwable?> = liveData {
        emit(try {
            NetworkUtility.getInstance(getApplication()).apiService.checkSession()
            null
        } catch (e: Exception) {
            e
        })
    }
}
