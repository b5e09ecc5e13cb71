/*
 * Starts a conference from the room stored in RoomDetailsHolder, with the signed-in user as host
 * and video on. The room must already be in the holder when start is called; with none stored it
 * returns without starting anything. The user's names come from UserPreferences for the given
 * activity.
 */
package app.meet.core.profile.view.activity

import android.app.Activity
import app.core.shared.meeting.data.room.RoomDetailsHolder
import app.main.core.common.utils.UserPreferences
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.conference.Conference

/** Starts the call in the room just fetched (RoomDetailsHolder), the user hosting it with video. */
object RoomCall {
    @JvmStatic
    fun start(activity: Activity, source: String) {
        val room = RoomDetailsHolder.getInstance().roomDetails ?: return
        val preferences = UserPreferences(activity)
        Conference.start(activity, Conference.Params().apply {
            meetingId = room.jiomeetId
            roomId = room.roomId.toString()
            roomPin = room.roomPin
            vPin = room.vPin
            hostUserName = preferences.firstName
            // hostUserName carries only the first name. The display name joins the first and last
            // names through HelperUtility.
            displayName = HelperUtility.getFullName(preferences.firstName, preferences.lastName, activity)
            isHost = true
            enableVideo = true
            legacyConnect = room.legacyConnect
            this.source = source
        })
    }
}
