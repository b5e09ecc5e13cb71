/*
 * Builds a dashboard tab listing the user's upcoming meetings whose webinar is enabled, each by
 * its topic. The load runs in a coroutine tied to the fragment's view, so it stops when the view
 * is destroyed. Tapping a topic opens WebinarInfoActivity in edit mode, carrying that meeting's
 * details.
 */
package app.core.shared.webinar.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.main.core.dashboard.ui.home.tabs.DashboardTabFragment
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import com.google.gson.Gson
import kotlinx.coroutines.launch
import org.galsavik.meet.schedule.model.MeetingDetails
import org.galsavik.meet.webinar.ui.activity.WebinarInfoActivity

/** The user's upcoming webinars, each opening its details. */
class UpcomingWebinarFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            val webinars = try {
                // Each element of the response's "meetings" array is parsed with Gson. A meeting
                // with no webinar object, or with one not enabled, is dropped.
                NetworkUtility.getInstance(requireContext()).apiService.getUpcomingMeetings().getAsJsonArray("meetings")
                    .map { Gson().fromJson(it, MeetingDetails::class.java) }.filter { it.webinar?.enabled == true }
            } catch (e: Exception) {
                // Any failure, in the request or in parsing, shows only the error text and skips
                // the heading.
                row(NetworkUtility.getErrorMessage(e))
                return@launch
            }
            row(getString(R.string.upcoming_webinars))
            // When nothing passes the filter, the heading is followed by the empty-list message.
            if (webinars.isEmpty()) row(getString(R.string.no_upcoming_webinars))
            webinars.forEach { details ->
                row(details.topic) {
                    startActivity(Intent(requireContext(), WebinarInfoActivity::class.java)
                        .putExtra("EXTRA_EDIT", true).putExtra("EXTRA_UPDATE_PAYLOAD", details))
                }
            }
        }
    }
}
