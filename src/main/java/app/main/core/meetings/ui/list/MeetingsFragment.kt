package app.main.core.meetings.ui.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.main.core.dashboard.ui.home.bus.MeetingRefreshBus
import app.main.core.dashboard.ui.home.tabs.DashboardTabFragment
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import kotlinx.coroutines.launch

/** The user's upcoming meetings, loaded again whenever a refresh is asked. */
class MeetingsFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        MeetingRefreshBus.getInstance().refreshLiveData.observe(viewLifecycleOwner) { refreshMeetings() }
        refreshMeetings()
    }

    fun refreshMeetings() {
        if (view == null) return
        viewLifecycleOwner.lifecycleScope.launch {
            val meetings = try {
                NetworkUtility.getInstance(requireContext()).apiService.getUpcomingMeetings().getAsJsonArray("meetings")
            } catch (e: Exception) {
                column.removeAllViews()
                row(NetworkUtility.getErrorMessage(e))
                return@launch
            }
            column.removeAllViews()
            row(getString(R.string.upcoming_meetings))
            if (meetings.size() == 0) row(getString(R.string.no_upcoming_meetings))
            meetings.forEach { row(it.asJsonObject.get("topic").asString) }
        }
    }
}
