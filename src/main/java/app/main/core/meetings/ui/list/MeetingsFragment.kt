/*
 * The meetings tab is drawn on DashboardTabFragment's column. Each load fetches the upcoming
 * meetings and then rebuilds the whole column: the schedule and webinar rows, a header, and one
 * row per meeting. Loads start on view creation and whenever MeetingRefreshBus posts a value. A
 * failed load replaces the column with only the error text.
 */
package app.main.core.meetings.ui.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.main.core.dashboard.ui.home.bus.MeetingRefreshBus
import app.main.core.dashboard.ui.home.tabs.DashboardTabFragment
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import android.content.Intent
import com.google.gson.Gson
import kotlinx.coroutines.launch
import org.galsavik.meet.dashboard.view.activity.MeetingInfoActivity
import org.galsavik.meet.schedule.view.activity.ScheduleTypeActivity
import org.galsavik.meet.webinar.ui.activity.UpcomingWebinarActivity
import org.galsavik.meet.schedule.model.MeetingDetails

/** Schedules a meeting or webinar; opens the upcoming webinars; the user's upcoming meetings, each opening its details, loaded again whenever a refresh is asked. */
class MeetingsFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing replays any current value, so a first load may run twice.
        MeetingRefreshBus.getInstance().refreshLiveData.observe(viewLifecycleOwner) { refreshMeetings() }
        refreshMeetings()
    }

    fun refreshMeetings() {
        // Without a view there is no column and viewLifecycleOwner would throw, so external calls
        // made without a view do nothing.
        if (view == null) return
        // The view's lifecycle scope cancels the load when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val meetings = try {
                NetworkUtility.getInstance(requireContext()).apiService.getUpcomingMeetings().getAsJsonArray("meetings")
            } catch (e: Exception) {
                // On failure only the error row remains, without the schedule or webinar rows.
                column.removeAllViews()
                row(NetworkUtility.getErrorMessage(e))
                return@launch
            }
            // The column is cleared only after the fetch, so the old rows stay visible while
            // loading.
            column.removeAllViews()
            row(getString(R.string.schedule_a_meeting), R.id.meetings_schedule) {
                // The schedule screen is started from the activity with request code 100, so its
                // result goes to the activity, not this fragment.
                requireActivity().startActivityForResult(Intent(requireContext(), ScheduleTypeActivity::class.java), 100)
            }
            row(getString(R.string.upcoming_webinars), R.id.meetings_webinars) {
                startActivity(Intent(requireContext(), UpcomingWebinarActivity::class.java))
            }
            row(getString(R.string.upcoming_meetings))
            // An empty array shows one "no upcoming meetings" row under the header.
            if (meetings.size() == 0) row(getString(R.string.no_upcoming_meetings))
            meetings.forEach { meeting ->
                val details = Gson().fromJson(meeting, MeetingDetails::class.java)
                // Each meeting's topic is its row text; tapping opens the details with the same
                // extras as the scheduled-meeting notification.
                row(details.topic) {
                    startActivity(Intent(requireContext(), MeetingInfoActivity::class.java)
                        .putExtra("is_from_meetings_tab", true).putExtra("is_upload_payload", details))
                }
            }
        }
    }
}
