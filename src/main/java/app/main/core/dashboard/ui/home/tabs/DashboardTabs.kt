package app.main.core.dashboard.ui.home.tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.features.language.LanguageDialogFragment
import app.core.features.settings.FaqNavigator
import app.core.features.settings.MeetingSettingsFragment
import app.main.core.common.utils.UserPreferences
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import meet.app.core.dashboard.view.model.tabs.DashboardTabsRefreshHolder
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.dashboard.view.activity.NewAboutUsActivity
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity
import org.galsavik.meet.dashboard.view.activity.NewEditProfileActivity
import org.galsavik.meet.dashboard.view.activity.ReportAProblemActivity
import org.galsavik.meet.dashboard.view.activity.StartMeetingActivity

/** A tab's page: a column of rows in a scroll view. */
abstract class DashboardTabFragment : Fragment() {
    lateinit var column: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        column = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
        }
        return ScrollView(requireContext()).apply { addView(column) }
    }

    /** Adds a row; with an id and an action it can be tapped. */
    fun row(text: String, id: Int = View.NO_ID, action: (() -> Unit)? = null): TextView =
        TextView(requireContext()).apply {
            this.id = id
            this.text = text
            textSize = 16f
            setTextColor(0xFF212121.toInt())
            setPadding(0, 24, 0, 24)
            action?.let { act -> setOnClickListener { act() } }
            column.addView(this)
        }
}

/** The user's contacts and the other users of their organisation. */
class ContactsTabFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val contacts = MainApplication.instance.contactManager
        contacts.connections.observe(viewLifecycleOwner) { show() }
        contacts.organisation.observe(viewLifecycleOwner) { show() }
    }

    private fun show() {
        column.removeAllViews()
        val contacts = MainApplication.instance.contactManager
        row(getString(R.string.my_contacts))
        names(contacts.connections.value)
        row(getString(R.string.organisation_contacts))
        names(contacts.organisation.value)
    }

    private fun names(users: List<JsonObject>?) {
        if (users.isNullOrEmpty()) row(getString(R.string.no_contacts))
        users?.forEach { row("  " + it.get("name").asString) }
    }
}

/** The home tab: greets the signed-in user, by the name as it is changed; starts a meeting. */
class MeetTabFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val greeting = row("", R.id.greeting)
        row(getString(R.string.start_meeting_row), R.id.meet_start) {
            startActivity(Intent(requireContext(), StartMeetingActivity::class.java))
        }
        val greet = { greeting.text = getString(R.string.hello_user, UserPreferences(requireContext()).getName()) }
        greet()
        DashboardTabsRefreshHolder.getInstance().thumbnailMutableLiveData.observe(viewLifecycleOwner) { greet() }
    }
}

/** The profile, meeting settings, language and signing out. */
class SettingsTabFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        row(getString(R.string.edit_profile), R.id.settings_profile) {
            startActivity(Intent(requireContext(), NewEditProfileActivity::class.java))
        }
        row(getString(R.string.meeting_settings), R.id.settings_meeting) {
            MeetingSettingsFragment().show(parentFragmentManager, "meetingSettingGlobal")
        }
        row(getString(R.string.language), R.id.settings_language) {
            LanguageDialogFragment().show(parentFragmentManager, "ChangeLanguageDialogFragment")
        }
        row(getString(R.string.sign_out), R.id.settings_sign_out) {
            (requireActivity() as NewDashboardActivity).logoutToIntro(0)
        }
    }
}

/** Help: the frequently asked questions, about the app and reporting a problem. */
class HelpTabFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        row(getString(R.string.faq), R.id.help_faq) { FaqNavigator.openFaq(requireActivity()) }
        row(getString(R.string.about), R.id.help_about) {
            startActivity(Intent(requireContext(), NewAboutUsActivity::class.java))
        }
        row(getString(R.string.report_problem), R.id.help_report) {
            startActivity(Intent(requireContext(), ReportAProblemActivity::class.java))
        }
    }
}
