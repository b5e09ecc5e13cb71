/*
 * Fetches a scheduled meeting's details into LiveData and offers two one-shot LiveData builders,
 * one for join info and one for joining. Details are parsed by Gson into MeetingDetails and set on
 * detailsResult, while any failure puts a readable message in errorResult. The join methods catch
 * their errors and emit null instead, so their observers must treat null as failure.
 */
package app.meeting.core.dashboard.view.activity.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.main.core.network.NetworkUtility
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import org.galsavik.meet.schedule.model.MeetingDetails
import org.galsavik.meet.schedule.model.MeetingJoin

/** A scheduled meeting's details, and joining it. */
class UpcomingMeetingsViewModel(application: Application) : AndroidViewModel(application) {
    val detailsResult = MutableLiveData<MeetingDetails>()
    val errorResult = MutableLiveData<String>()
    /**
     * The getter runs on each use rather than storing the service once.
     */
    private val api get() = NetworkUtility.getInstance(getApplication()).apiService

    fun loadMeetingDetails(meetingId: String?) {
        viewModelScope.launch {
            try {
                detailsResult.value = Gson().fromJson(api.getMeetingDetails(meetingId), MeetingDetails::class.java)
            } catch (e: Exception) {
                errorResult.value = NetworkUtility.getErrorMessage(e)
            }
        }
    }

    /** The meeting's join link and PIN; null when they cannot be had. */
    fun fetchJoinMeeting(meetingId: String?): LiveData<MeetingJoin?> = liveData {
        // The liveData block runs when the result gains an active observer, and it emits exactly
        // once.
        emit(try {
            Gson().fromJson(api.getJoinInfo(meetingId), MeetingJoin::class.java)
        } catch (e: Exception) {
            null
        })
    }

    /** Joins by meeting number, meet id and PIN under the user's name; the room, or null. */
    fun createJoinMeeting(meetingNumber: String?, meetId: String?, pin: String?, name: String?, userId: String?): LiveData<JsonObject?> =
        liveData {
            emit(try {
                // Null values are sent as empty strings rather than left out of the map.
                api.joinMeeting(mapOf("meetingId" to meetingNumber.orEmpty(), "meetId" to meetId.orEmpty(),
                    "pin" to pin.orEmpty(), "name" to name.orEmpty(), "userId" to userId.orEmpty()))
            } catch (e: Exception) {
                null
            })
        }
}
