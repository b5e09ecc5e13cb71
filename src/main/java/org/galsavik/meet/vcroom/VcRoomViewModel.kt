/*
 * Each call returns a fresh LiveData that emits Loading, then one Resource holding the backend's
 * answer. call turns any exception into Resource.Error with NetworkUtility's message and the
 * cause.
 */
package org.galsavik.meet.vcroom

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.main.core.network.NetworkUtility
import com.google.gson.JsonObject
import core.app.base.resource.Resource

/** Room systems: dialling one into the user's room (SIP or H.323, by address), and their members. */
class VcRoomViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A getter, so NetworkUtility is looked up on every use.
     */
    private val api get() = NetworkUtility.getInstance(getApplication()).apiService

    fun dialOut(roomId: String?, userId: String?, meetingId: String?, type: String?, pin: String?, ip: String?): LiveData<Resource<JsonObject>> =
        liveData {
            emit(Resource.Loading)
            // The six values go to the backend in one map under these keys, null values included.
            emit(call { api.dialOut(mapOf("roomId" to roomId, "userId" to userId, "meetingId" to meetingId, "type" to type, "pin" to pin, "ip" to ip)) })
        }

    fun fetchMembers(ids: ArrayList<String>, authToken: String?, offset: String?, limit: String?, query: String?, type: String?): LiveData<Resource<JsonObject>> =
        liveData {
            emit(Resource.Loading)
            // The ids list is sent under the key "ids".
            emit(call { api.getVcRoomMembers(mapOf("ids" to ids)) })
        }

    private suspend fun call(request: suspend () -> JsonObject): Resource<JsonObject> = try {
        Resource.Success(request())
    } catch (e: Exception) {
        Resource.Error(NetworkUtility.getErrorMessage(e), e)
    }
}
