/*
 * Sends the push token stored in the user's preferences, with this device's id, to the backend's
 * registration call and returns its JSON answer. It suspends, so callers need a coroutine.
 */
package app.core.common.fcm.repository

import android.content.Context
import app.main.core.common.utils.UserPreferences
import app.main.core.network.NetworkUtility
import com.google.gson.JsonObject
import org.galsavik.meet.common.utilities.HelperUtility

/** Registers this device's push token with the backend, so that the user's notifications reach it. */
class FcmRepository(private val context: Context) {
    suspend fun registerDevice(): JsonObject = NetworkUtility.getInstance(context).apiService.registerDevice(
        mapOf("token" to UserPreferences(context).getFcmToken(), "deviceId" to HelperUtility.getDeviceId()))
}
