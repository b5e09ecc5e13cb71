/*
 * Fetches the profile through NetworkUtility's api service and keeps the last one in the view
 * model. Repeated calls without refresh skip the network for as long as the view model lives.
 */
package org.galsavik.meet.profile.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.main.core.network.NetworkUtility
import com.google.gson.JsonObject
import core.app.base.resource.Resource

/** The signed-in user's profile from the backend. */
class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    private var profile: JsonObject? = null

    /** The kept profile unless refresh is asked or there is none yet. */
    fun fetchProfile(refresh: Boolean): LiveData<Resource<JsonObject>> = liveData {
        val kept = profile
        // The kept path emits only Success, with no Loading before it.
        if (!refresh && kept != null) {
            emit(Resource.Success(kept))
            return@liveData
        }
        emit(Resource.Loading)
        emit(try {
            // Stores the profile only on success, so a failed refresh leaves the earlier profile
            // kept.
            Resource.Success(NetworkUtility.getInstance(getApplication()).apiService.getProfile().also { profile = it })
        } catch (e: Exception) {
            Resource.Error(NetworkUtility.getErrorMessage(e), e)
        })
    }
}
