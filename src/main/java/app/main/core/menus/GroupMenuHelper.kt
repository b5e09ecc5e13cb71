/*
 * Shows a list dialog titled with the group's name, each row pairing a label with the action its
 * tap runs: starting the channel call through the given actions, or deleting the group. Deletion
 * hands changeGroup the delete request and a follow-up that reports the group and changedStatus to
 * the listener.
 */
package app.main.core.menus

import android.app.Activity
import app.main.core.chat.ui.groups.adapter.listeners.ChannelActionListener
import app.main.core.chat.ui.groups.adapter.listeners.GroupChangeListener
import app.main.core.contacts.ui.dialogs.api
import app.main.core.contacts.ui.dialogs.changeGroup
import app.main.core.contacts.ui.dialogs.rowsDialog
import com.galsavik.rilconferences.R
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.contacts.model.LocalSyncContacts

/** The group's "more" menu: its video call, and deleting it (the owner may). */
object GroupMenuHelper {
    @JvmStatic
    fun showMenu(activity: Activity, changedStatus: Int, group: GroupListModel, listener: GroupChangeListener,
                 members: ArrayList<LocalSyncContacts>, actions: ChannelActionListener) {
        // A null group name gives an empty title.
        activity.rowsDialog(group.name.orEmpty(), listOf(
            activity.getString(R.string.group_call) to { actions.initChannelCall() },
            activity.getString(R.string.delete_group) to {
                activity.changeGroup({ activity.api().deleteGroup(group.id) }) { listener.onChannelUpdated(group, changedStatus) }
            }
        ))
    }
}
