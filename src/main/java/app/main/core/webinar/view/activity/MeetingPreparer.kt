/*
 * A Runnable that can run on any thread: it posts its work to the main looper, where LiveData
 * observation is allowed. It fetches the meeting's join details, then parses the meeting link and
 * asks to join under the host's full name and user id, leaving the result to
 * ScheduledJoinObserver.
 */
package app.main.core.webinar.view.activity

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.main.core.common.ui.MessageUtils
import app.meeting.core.dashboard.view.activity.ScheduledJoinObserver
import app.meeting.core.dashboard.view.activity.viewmodel.UpcomingMeetingsViewModel
import com.galsavik.rilconferences.R
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.schedule.model.MeetingDetails
import org.galsavik.meet.webinar.ui.activity.WebinarInfoActivity

/** Starts the host's webinar: its join link from the backend, then the call under the host's name. */
class MeetingPreparer(private val activity: WebinarInfoActivity, private val details: MeetingDetails) : Runnable {
    override fun run() {
        Handler(Looper.getMainLooper()).post {
            val viewModel = ViewModelProvider(activity).get(UpcomingMeetingsViewModel::class.java)
            viewModel.fetchJoinMeeting(details.meetingId).observe(activity) { join ->
                activity.dismissProgress()
                // A null answer means the fetch failed; the progress dialog is already dismissed,
                // so only the toast remains.
                if (join == null) {
                    MessageUtils.showToast(activity, activity.getString(R.string.oops_could_not_join_meeting))
                    return@observe
                }
                // meetingUrl is preferred; url is used when it is null.
                val link = HelperUtility.parseMeetingUrl(join.meetingUrl ?: join.url)
                viewModel.createJoinMeeting(link.meetingId, link.meetId, join.pin,
                    HelperUtility.getFullName(activity.pre.firstName, activity.pre.lastName, activity), activity.pre.userId)
                    .observe(activity, ScheduledJoinObserver(activity))
            }
        }
    }
}
