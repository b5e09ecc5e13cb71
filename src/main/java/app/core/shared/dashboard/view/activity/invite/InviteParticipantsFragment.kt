/*
 * Builds its view in code: a white column with one checkbox per contact in the contact manager's
 * connections, plus a Done button. The pre-selection from the arguments is copied into a fresh
 * LinkedHashMap keyed by user id, and the checkboxes edit that map. Done passes the map to the
 * hosting activity, hides the fragment container and pops the back stack.
 */
package app.core.shared.dashboard.view.activity.invite

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import org.galsavik.meet.schedule.model.Participants
import app.core.shared.dashboard.view.activity.InviteSelectionListener
import com.galsavik.rilconferences.R
import org.galsavik.meet.base.view.activity.MainApplication

/**
 * Picks invitees among the user's contacts (argument "selectedList" pre-selects); Done hands the
 * selection to the screen and closes.
 */
class InviteParticipantsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Copying means unticking never changes the map the caller passed; a missing or
        // differently typed argument gives an empty map.
        @Suppress("UNCHECKED_CAST")
        val selected = LinkedHashMap(requireArguments().getSerializable("selectedList") as? LinkedHashMap<String, Any> ?: LinkedHashMap())
        val column = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(32, 32, 32, 32)
        }
        MainApplication.instance.contactManager.connections.value.orEmpty().forEach { contact ->
            val invitee = Participants().apply {
                userId = contact.get("userId").asString
                name = contact.get("name").asString
                email = contact.get("email").asString
                phoneNo = contact.get("phone").asString
            }
            column.addView(CheckBox(requireContext()).apply {
                text = invitee.name
                // Pre-selection matches on user id only, so an entry stored under an email or
                // phone key stays in the map but ticks no box.
                isChecked = selected.containsKey(invitee.userId)
                setOnCheckedChangeListener { _, checked ->
                    if (checked) selected[invitee.userId] = invitee else selected.remove(invitee.userId)
                }
            })
        }
        column.addView(Button(requireContext()).apply {
            id = R.id.invite_done
            setText(R.string.done)
            // The hosting activity must implement InviteSelectionListener, or this cast throws.
            setOnClickListener {
                (requireActivity() as InviteSelectionListener).onInviteesSelected(selected)
                requireActivity().findViewById<View>(R.id.fragment_container).visibility = View.GONE
                parentFragmentManager.popBackStack()
            }
        })
        return column
    }
}
