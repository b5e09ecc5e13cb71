/*
 * Builds a dialog with one checkbox per contact in the contact manager's connections, pre-checking
 * those already among the meeting's participants. On Done, it merges the checked contacts with
 * participants who are not contacts and sends their user ids to the backend. On success, it passes
 * the merged list to the host activity if that activity implements InviteSelectionListener. The
 * arguments must be set before the dialog is created, since requireArguments throws without them.
 */
package app.meeting.core.dashboard.view.activity.invite

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.main.core.common.ui.MessageUtils
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import kotlinx.coroutines.launch
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.schedule.model.Participants

/**
 * Invites contacts to a scheduled meeting (arguments "meetingId", "participantsList"): the meeting's
 * participants become the checked contacts, saved to the backend and handed back to the screen.
 */
class InviteUsersToScheduledMeeting : DialogFragment() {
    /** Told the meeting's participants once they are saved. */
    interface InviteSelectionListener {
        fun updateParticipants(selectedParticipants: ArrayList<Participants>?)
    }

    companion object {
        @JvmStatic
        fun getInstance() = InviteUsersToScheduledMeeting()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val meetingId = requireArguments().getString("meetingId")
        // A missing participant list counts as empty, so every box starts unchecked.
        val invited = requireArguments().getParcelableArrayList<Participants>("participantsList").orEmpty()
        val column = LinearLayout(requireContext()).apply {
            id = R.id.invite_people_list
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }
        // Null connections count as no contacts, giving an empty list. Each pair keeps a
        // Participants next to its checkbox for the Done handler.
        val boxes = MainApplication.instance.contactManager.connections.value.orEmpty().map { contact ->
            val person = Participants().apply {
                userId = contact.get("userId").asString
                name = contact.get("name").asString
                email = contact.get("email").asString
                phoneNo = contact.get("phone").asString
            }
            person to CheckBox(requireContext()).apply {
                text = person.name
                // A box is checked when an invited participant shares its userId; names and the
                // other fields play no part in the match.
                isChecked = invited.any { it.userId == person.userId }
                column.addView(this)
            }
        }
        // Done keeps invited people who are not among the contacts, since the dialog cannot show
        // them, and adds every checked contact, so unchecking a contact removes it. Example:
        // invited A and X, contacts A and B, with B checked and A unchecked, gives X and B.
        return AlertDialog.Builder(requireContext()).setTitle(R.string.invite_people).setView(column)
            .setPositiveButton(R.string.done) { _, _ ->
                val chosen = ArrayList(invited.filter { p -> boxes.none { it.first.userId == p.userId } } +
                    boxes.filter { it.second.isChecked }.map { it.first })
                val host = requireActivity()
                // The request is launched in the activity's lifecycle scope. The dialog closes
                // when Done is pressed, so the work is tied to the activity, not this fragment.
                host.lifecycleScope.launch {
                    try {
                        NetworkUtility.getInstance(host).apiService.updateParticipants(meetingId,
                            mapOf("participants" to chosen.map { it.userId }))
                        (host as? InviteSelectionListener)?.updateParticipants(chosen)
                        MessageUtils.showToast(host, host.getString(R.string.invites_sent))
                    } catch (e: Exception) {
                        MessageUtils.showToast(host, NetworkUtility.getErrorMessage(e))
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
