/*
 * The tab pages share a base fragment that builds a scroll view around a vertical column; row()
 * appends text rows to it, optionally tappable. Each tab fills its column in onViewCreated. The
 * meet, settings and help tabs build their rows once. The contacts tab redraws the whole column
 * from the current values whenever any of its four sources changes: the contact manager's two
 * lists, filled by the RxJava subscribers, and the view model's rooms and groups.
 */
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
import androidx.fragment.app.activityViewModels
import app.main.core.chat.ui.groups.state.GroupsChangeBus
import com.google.gson.Gson
import core.app.base.resource.Resource
import org.galsavik.meet.contacts.ContactsViewModel
import org.galsavik.meet.contacts.model.LocalSyncContacts
import org.galsavik.meet.contacts.view.activity.AddContactActivity
import org.galsavik.meet.contacts.view.activity.ChannelDetailsActivity
import org.galsavik.meet.contacts.view.activity.ContactRequestActivity
import org.galsavik.meet.contacts.view.activity.GlobalSearchActivity
import org.galsavik.meet.contacts.view.activity.InteroperabilitySupportActivity
import org.galsavik.meet.profile.view.activity.ContactProfileDetailsActivity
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
import org.galsavik.meet.schedule.view.activity.JoinMeetingActivity

/** A tab's page: a column of rows in a scroll view. */
abstract class DashboardTabFragment : Fragment() {
    lateinit var column: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The column exists only from onCreateView onward, so row() must not be called earlier or
        // the lateinit read throws. Padding values are raw pixels.
        column = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
        }
        return ScrollView(requireContext()).apply { addView(column) }
    }

    /** Adds a row; with an id and an action it can be tapped. */
    fun row(text: String, id: Int = View.NO_ID, action: (() -> Unit)? = null): TextView =
        TextView(requireContext()).apply {
            // Rows without an action are plain headers with no click listener, and with the
            // default NO_ID.
            this.id = id
            this.text = text
            textSize = 16f
            // The colour literal is a Long, so it is converted to an Int colour with full opacity.
            setTextColor(0xFF212121.toInt())
            setPadding(0, 24, 0, 24)
            action?.let { act -> setOnClickListener { act() } }
            // Each row is appended at the end, so the order of row() calls is the order on screen.
            column.addView(this)
        }
}

/**
 * The user's contacts and the other users of their organisation, the room systems and the chat
 * groups; search, adding a contact and the contact requests. A contact or room opens its profile,
 * a group its details.
 */
class ContactsTabFragment : DashboardTabFragment() {
    /**
     * activityViewModels shares this ViewModel with the activity and its other fragments.
     */
    private val contactsViewModel by activityViewModels<ContactsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val contacts = MainApplication.instance.contactManager
        // LiveData delivers its current value when observed, so show() may run several times as
        // the four sources attach; every run rebuilds everything.
        contacts.connections.observe(viewLifecycleOwner) { show() }
        contacts.organisation.observe(viewLifecycleOwner) { show() }
        contactsViewModel.vcRoomsLiveData.observe(viewLifecycleOwner) { show() }
        contactsViewModel.contactGroupsLiveData.observe(viewLifecycleOwner) { show() }
        // A contact request came over the socket: the requests and contacts load again.
        contacts.refreshRequests.observe(viewLifecycleOwner) { contactsViewModel.refreshContactRequests() }
        // A change to the groups reloads them with the same arguments as the first load.
        GroupsChangeBus.getInstance().groupListChange.observe(viewLifecycleOwner) { contactsViewModel.getContactGroups(0, null) }
        contactsViewModel.getVCRooms(0, null)
        contactsViewModel.getContactGroups(0, null)
    }

    private fun open(activity: Class<*>) = startActivity(Intent(requireContext(), activity))

    private fun show() {
        // The column is cleared first so that a rebuild does not duplicate rows.
        column.removeAllViews()
        val contacts = MainApplication.instance.contactManager
        row(getString(R.string.search), R.id.contacts_search) { open(GlobalSearchActivity::class.java) }
        row(getString(R.string.add_contact), R.id.contacts_add) { open(AddContactActivity::class.java) }
        row(getString(R.string.contact_requests), R.id.contacts_requests) { open(ContactRequestActivity::class.java) }
        row(getString(R.string.my_contacts))
        names(contacts.connections.value)
        row(getString(R.string.organisation_contacts))
        names(contacts.organisation.value)
        row(getString(R.string.rooms))
        // Rooms appear only from a successful result; while loading or after an error, the header
        // shows with nothing under it.
        val rooms = (contactsViewModel.vcRoomsLiveData.value as? Resource.Success)?.data?.rooms.orEmpty()
        rooms.forEach { room ->
            row("  " + room.roomName) {
                startActivity(Intent(requireContext(), ContactProfileDetailsActivity::class.java)
                    .putExtra("VcRoom", room).putExtra("isVC", true))
            }
        }
        row("  " + getString(R.string.interoperability_support), R.id.contacts_room_systems) {
            open(InteroperabilitySupportActivity::class.java)
        }
        row(getString(R.string.groups))
        val groups = (contactsViewModel.contactGroupsLiveData.value as? Resource.Success)?.data?.groups.orEmpty()
        // An empty or not-yet-successful group list shows one "no contacts" row.
        if (groups.isEmpty()) row(getString(R.string.no_contacts))
        groups.forEach { group ->
            row("  " + group.name) {
                // The details are started for a result so that a deletion can be noticed; the
                // members go as an ArrayList, which the parcelable-list extra needs.
                startActivityForResult(Intent(requireContext(), ChannelDetailsActivity::class.java)
                    .putExtra("channel", group).putParcelableArrayListExtra("members", ArrayList(group.members)), GROUP_DETAILS)
            }
        }
    }

    private fun names(users: List<JsonObject>?) {
        // A null or empty list shows one "no contacts" row; forEach on null does nothing.
        if (users.isNullOrEmpty()) row(getString(R.string.no_contacts))
        users?.forEach { user ->
            row("  " + user.get("name").asString) {
                startActivity(Intent(requireContext(), ContactProfileDetailsActivity::class.java)
                    .putExtra("userModel", Gson().fromJson(user, LocalSyncContacts::class.java)).putExtra("isVC", false))
            }
        }
    }

    /** A deleted group (result 300, "removed") leaves the list. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when both the request code and the result code are 300 and "removed" is
        // true; any other result leaves the list as it is.
        if (requestCode == GROUP_DETAILS && resultCode == 300 && data?.getBooleanExtra("removed", false) == true) {
            contactsViewModel.getContactGroups(0, null)
        }
    }

    companion object {
        /**
         * The request code happens to equal the result code that onActivityResult checks.
         */
        const val GROUP_DETAILS = 300
    }
}

/** The home tab: greets the signed-in user, by the name as it is changed; starts or joins a meeting. */
class MeetTabFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The greeting starts empty and is filled by greet().
        val greeting = row("", R.id.greeting)
        row(getString(R.string.start_meeting_row), R.id.meet_start) {
            startActivity(Intent(requireContext(), StartMeetingActivity::class.java))
        }
        row(getString(R.string.join_a_meeting), R.id.meet_join) {
            startActivity(Intent(requireContext(), JoinMeetingActivity::class.java))
        }
        // The name is read fresh from preferences on every call. Any value posted to
        // thumbnailMutableLiveData, including the one sent when a photo is removed, makes the
        // greeting update.
        val greet = { greeting.text = getString(R.string.hello_user, UserPreferences(requireContext()).getName()) }
        greet()
        // Observing replays any current value, so greet() may run twice at start.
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
            // Both dialogs are shown on the parent fragment manager under fixed tags.
            MeetingSettingsFragment().show(parentFragmentManager, "meetingSettingGlobal")
        }
        row(getString(R.string.language), R.id.settings_language) {
            LanguageDialogFragment().show(parentFragmentManager, "ChangeLanguageDialogFragment")
        }
        // The cast requires the host to be NewDashboardActivity; any other host throws a
        // ClassCastException when the row is tapped.
        row(getString(R.string.sign_out), R.id.settings_sign_out) {
            (requireActivity() as NewDashboardActivity).logoutToIntro(0)
        }
    }
}

/** Help: the frequently asked questions, about the app and reporting a problem. */
class HelpTabFragment : DashboardTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The FAQ is opened through FaqNavigator with the host activity; the other rows start
        // their screens directly.
        row(getString(R.string.faq), R.id.help_faq) { FaqNavigator.openFaq(requireActivity()) }
        row(getString(R.string.about), R.id.help_about) {
            startActivity(Intent(requireContext(), NewAboutUsActivity::class.java))
        }
        row(getString(R.string.report_problem), R.id.help_report) {
            startActivity(Intent(requireContext(), ReportAProblemActivity::class.java))
        }
    }
}
