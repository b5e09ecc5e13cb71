/*
 * Offers the app configuration as LiveData that emits Loading and then exactly one Success or
 * Error. The request carries the installed app's versionName. loadConfig makes the call and turns
 * any exception into an Error holding NetworkUtility's message and the exception itself, so the
 * LiveData never fails.
 */
package org.galsavik.meet.appconfig

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.core.lib.config.model.ConfigResponse
import app.main.core.network.NetworkUtility
import core.app.base.resource.Resource

/**
 * Fetches the app configuration for the installed version.
 */
class AppConfigViewModel(application: Application) : AndroidViewModel(application) {
    /** isLanguageChange tells the caller's observer why it asked; the request is the same. */
    fun fetchAppConfig(isLanguageChange: Boolean): LiveData<Resource<ConfigResponse?>> = liveData {
        emit(Resource.Loading)
        val app = getApplication<Application>()
        // Each fetchAppConfig call builds a new LiveData that runs the request once it is
        // observed. versionName may be null and is passed as is.
        emit(loadConfig(app.packageManager.getPackageInfo(app.packageName, 0).versionName))
    }

    suspend fun loadConfig(version: String?): Resource<ConfigResponse?> = try {
        Resource.Success(NetworkUtility.getInstance(getApplication()).apiService.getAppConfig(version))
    } catch (e: Exception) {
        Resource.Error(NetworkUtility.getErrorMessage(e), e)
    }
}
