/*
 * Builds the invite screen's tabs as a scrolling column of checkboxes that is rebuilt from scratch
 * on every refresh. The chosen set lives in InviteMeetingActivity, not in the tabs: each checkbox
 * reads isSelected and a tap calls toggleParticipant, so all tabs agree. Subclasses supply
 * choices() and call refresh when their data arrive. The directory tab draws on the contact
 * manager's live data, and the groups tab on a backend call.
 */
package app.core.common.schedule.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.main.core.common.utils.ErrorLogger
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import org.galsavik.meet.contacts.model.GroupListModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.schedule.model.Participants
import org.galsavik.meet.schedule.view.activity.InviteMeetingActivity

/**
 * A tab of the invite screen: the people or groups whose name holds the search, each checked while
 * the screen has it chosen; a tap chooses or drops it there.
 */
abstract class InviteTabFragment : Fragment() {
    /**
     * The private setter leaves search() as the only way in, and refresh() always filters by the
     * last query.
     */
    var query = ""
        private set
    /**
     * Created in onCreateView. refresh() touches it only while a view exists.
     */
    private lateinit var column: LinearLayout

    /** Everyone or every group the tab offers. */
    abstract fun choices(): List<Participants>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        column = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(requireContext()).apply { addView(column) }
    }

    fun search(query: String) {
        this.query = query
        refresh()
    }

    /** Shows the choices again, with the screen's selection. */
    fun refresh() {
        // Before the view exists or after it is destroyed, refresh does nothing. The query is
        // still kept for the next refresh.
        if (view == null) return
        val invite = requireActivity() as InviteMeetingActivity
        column.removeAllViews()
        // The match is a case-insensitive substring, and a query that is blank after trimming
        // matches every name.
        val shown = choices().filter { it.name.contains(query.trim(), ignoreCase = true) }
        if (shown.isEmpty()) {
            column.addView(TextView(requireContext()).apply { setText(R.string.no_results); setPadding(32, 24, 32, 24) })
        }
        shown.forEach { choice ->
            column.addView(CheckBox(requireContext()).apply {
                text = choice.name
                isChecked = invite.isSelected(choice)
                setOnClickListener {
                    invite.toggleParticipant(choice)
                    // Reading isSelected after the toggle shows what the screen actually did,
                    // which may differ from the checkbox's own flip.
                    isChecked = invite.isSelected(choice)
                }
            })
        }
    }
}

/** The user's contacts and the other users of their organisation. */
class DirectoryFragment : InviteTabFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val contacts = MainApplication.instance.contactManager
        // Either source changing redraws the tab. Tying the observers to viewLifecycleOwner stops
        // them with the view.
        contacts.connections.observe(viewLifecycleOwner) { refresh() }
        contacts.organisation.observe(viewLifecycleOwner) { refresh() }
    }

    override fun choices(): List<Participants> {
        val contacts = MainApplication.instance.contactManager
        // Connections come first, then the organisation. Each user must carry userId, name, email
        // and phone as strings, or reading it throws. distinct drops repeats by Participants'
        // equality.
        return (contacts.connections.value.orEmpty() + contacts.organisation.value.orEmpty()).map { user ->
            Participants().apply {
                userId = user.get("userId").asString
                name = user.get("name").asString
                email = user.get("email").asString
                phoneNo = user.get("phone").asString
            }
        }.distinct()
    }
}

/** The groups the user is in, from the backend. */
class GroupsFragment : InviteTabFragment() {
    /**
     * Stays empty until the fetch answers, so the tab first shows no results.
     */
    private var groups: List<GroupListModel> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val api = NetworkUtility.getInstance(requireContext()).apiService
        // The call runs on an io thread and the answer is handled on the main thread. A failure is
        // only logged, leaving the list empty.
        Single.fromCallable { api.getGroups(0, null, null) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                groups = answer.groups
                refresh()
            }, ErrorLogger::log)
    }

    /**
     * Each group becomes a participant of type "GROUP", with its id as userId and its members' ids
     * copied. Missing members give an empty list.
     */
    override fun choices() = groups.map { group ->
        Participants().apply {
            type = "GROUP"
            userId = group.id
            name = group.name
            memberIds = ArrayList(group.members.orEmpty().map { it.id })
        }
    }
}
