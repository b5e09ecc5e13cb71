/*
 * Observers that the waiting-room screen attaches to its data; each writes state onto
 * WaitingRoomActivity or calls it back. Room details mean admission: roomDetails and autoJoin are
 * stored before onAdminApproved is called with them. A message is shown as a toast, and a true
 * share flag sets startShare. StopWaitingCallback only logs the outcome of the stop-waiting
 * request.
 */
package meeting.client.core.waitingroom.view.observers

import androidx.lifecycle.Observer
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.AppLogger
import app.meeting.core.join.model.RoomDetailsResponse
import com.google.gson.JsonObject
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import org.galsavik.meet.schedule.view.activity.WaitingRoomActivity

/** The host let the joiner in; one who came from the join screen goes straight in. */
class RoomDetailsObserver(private val activity: WaitingRoomActivity) : Observer<RoomDetailsResponse?> {
    override fun onChanged(room: RoomDetailsResponse?) {
        // Null emissions are skipped, so onAdminApproved is only ever given real details.
        if (room == null) return
        activity.roomDetails = room
        // autoJoin is copied from isFromJoinMeeting at approval time and stored before the call,
        // so the activity's field and the argument always agree.
        activity.autoJoin = activity.isFromJoinMeeting
        activity.onAdminApproved(room, activity.autoJoin)
    }
}

/** The room's details could not be had while waiting: the reason is shown. */
class RoomStateObserver(private val activity: WaitingRoomActivity) : Observer<String?> {
    override fun onChanged(message: String?) {
        message?.let { MessageUtils.showToast(activity, it) }
    }
}

/** The joiner is to share their screen once in. */
class ShareStateObserver(private val activity: WaitingRoomActivity) : Observer<Boolean?> {
    override fun onChanged(share: Boolean?) {
        // False and null leave startShare as it was, so nothing here turns it off.
        if (share == true) activity.startShare = true
    }
}

class StopWaitingCallback(private val activity: WaitingRoomActivity) : SingleObserver<JsonObject> {
    /**
     * The Disposable is not kept, so the request cannot be cancelled from here.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onSuccess(answer: JsonObject) {
        AppLogger.log("WaitingRoomActivity", "stopped waiting")
    }

    override fun onError(e: Throwable) {
        AppLogger.e("WaitingRoomActivity", "stop waiting failed: " + e.message)
    }
}
