/*
 * Shows an AlertDialog to a joiner the host has admitted and routes the choice to a
 * RoomEventListener: the positive button calls joinRoomImmediately and the negative calls
 * joinRoomNormally.
 */
package meeting.client.core.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.galsavik.rilconferences.R
import meeting.client.core.conference.room.events.RoomEventListener

/** Asks an admitted joiner to go in with video or without it. */
object MeetingJoinNavigator {
    @JvmStatic
    fun showJoinDialog(activity: Activity, listener: RoomEventListener, cancelable: Boolean) {
        // A button press also closes the dialog, so joinMeetingDialogDismiss follows every choice.
        // When cancelable, the back key reaches only that dismiss callback.
        AlertDialog.Builder(activity).setMessage(R.string.host_admitted_you).setCancelable(cancelable)
            .setPositiveButton(R.string.join_with_video) { _, _ -> listener.joinRoomImmediately() }
            .setNegativeButton(R.string.join_without_video) { _, _ -> listener.joinRoomNormally() }
            .setOnDismissListener { listener.joinMeetingDialogDismiss() }
            .show()
    }
}
