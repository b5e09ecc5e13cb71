/*
 * Listeners for the meeting info screen: closing a dialog, choosing which occurrences to delete
 * and deleting them, and starting a call once a join answer arrives. RadioCheckListener and
 * DeleteMeetingClickListener share one Ref.ObjectRef<String>, so the scope the radio group last
 * set is the one sent when delete is pressed. If no radio was checked, whatever the ref already
 * held is sent.
 */
package app.meeting.core.dashboard.view.activity

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.main.core.common.ui.MessageUtils
import app.main.core.dashboard.ui.home.bus.MeetingRefreshBus
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import org.galsavik.meet.conference.Conference
import org.galsavik.meet.schedule.model.MeetingDetails
import kotlin.jvm.internal.Ref

class CancelDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) = dialog.dismiss()
}

/** Deletes the meeting: this occurrence ("current"), it and the following ("future") or "all". */
class DeleteMeetingClickListener(
    private val activity: AppCompatActivity,
    private val details: MeetingDetails,
    private val scope: Ref.ObjectRef<String>,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The dialog is closed before the request starts, so a failed delete shows only a toast
        // and the dialog is not reopened.
        dialog.dismiss()
        activity.lifecycleScope.launch {
            try {
                // The call suspends inside the activity's lifecycle scope. Any exception it throws
                // lands in the catch, and the screen stays open.
                NetworkUtility.getInstance(activity).apiService.deleteMeeting(details.meetingId, scope.element)
                MessageUtils.showToast(activity, activity.getString(R.string.meeting_deleted))
                // Setting the refresh flag tells observers of MeetingRefreshBus to reload before
                // this screen finishes with RESULT_OK.
                MeetingRefreshBus.getInstance().refreshLiveData.value = true
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } catch (e: Exception) {
                MessageUtils.showToast(activity, NetworkUtility.getErrorMessage(e))
            }
        }
    }
}

/** The delete dialog's choice of occurrences: "current", "future" or "all". */
class RadioCheckListener(private val scope: Ref.ObjectRef<String>) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Ids other than the three radios leave the scope unchanged.
        when (checkedId) {
            R.id.only_this_occurrence_radio -> scope.element = "current"
            R.id.this_and_following_meeting_radio -> scope.element = "future"
            R.id.entire_series_radio -> scope.element = "all"
        }
    }
}

/** The backend let the user into the meeting: the call starts. */
class ScheduledJoinObserver(private val activity: Activity) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A value that is not a JsonObject, including the null a failed join emits, shows the
        // could-not-join toast.
        val room = value as? JsonObject
        if (room == null) {
            MessageUtils.showToast(activity, activity.getString(R.string.oops_could_not_join_meeting))
            return
        }
        val params = Conference.Params()
        // meetingId, name and isHost are read directly. pin may be absent, which leaves roomPin
        // null.
        params.meetingId = room.get("meetingId").asString
        params.roomPin = room.get("pin")?.asString
        params.displayName = room.get("name").asString
        params.isHost = room.get("isHost").asBoolean
        params.source = "MeetingInfoActivity#ScheduledJoinObserver"
        Conference.start(activity, params)
    }
}
