/*
 * Offers a rename dialog for a chat group through one shared RenameMenu. The entered name is sent
 * to the backend by changeGroup. The group the backend returns then reaches the
 * GroupChangeListener together with the caller's changedStatus.
 */
package app.main.core.chat.ui.groups

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.main.core.chat.ui.groups.adapter.listeners.GroupChangeListener
import app.main.core.contacts.ui.dialogs.api
import app.main.core.contacts.ui.dialogs.changeGroup
import com.galsavik.rilconferences.R
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.contacts.model.LocalSyncContacts

/** The group's name menu: renaming it. */
object ChannelMenuHolder {
    /**
     * Exposed as a static field, so Java callers reach ChannelMenuHolder.menu without going
     * through INSTANCE.
     */
    @JvmField
    val menu = RenameMenu()

    class RenameMenu {
        fun show(activity: Activity, changedStatus: Int, group: GroupListModel, listener: GroupChangeListener, members: ArrayList<LocalSyncContacts>) {
            // The field starts with the group's current name, so pressing OK without editing sends
            // that same name again.
            val input = EditText(activity).apply { id = R.id.group_name_input; setText(group.name) }
            AlertDialog.Builder(activity).setTitle(R.string.rename_group).setView(input)
                .setPositiveButton(R.string.dialog_button_ok) { _, _ ->
                    val name = input.text.toString().trim()
                    // A name that is empty after trimming sends no request, and the dialog still
                    // closes.
                    if (name.isNotEmpty()) {
                        activity.changeGroup({ activity.api().renameGroup(group.id, mapOf("name" to name)) }) {
                            // changedStatus is passed through unchanged; its meaning comes from
                            // the listener's codes.
                            listener.onChannelUpdated(it, changedStatus)
                        }
                    }
                }
                .setNegativeButton(R.string.cancel, null).show()
        }
    }
}
