/*
 * Callback contracts the contact, room-system and group lists use to report taps and selection
 * changes to their host. The lists only call these methods, and the host decides what each tap
 * does.
 */
package app.common.core.contacts.view.listener

import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.contacts.model.LocalSyncContacts

/** Whether a row can be picked (a selection list) rather than opened. */
interface SelectableListener {
    fun isSelectable(item: Any?): Boolean
}

interface ContactListener {
    fun onContactSelected(contact: LocalSyncContacts)
    fun onSelectionChanged(selectionStarted: Boolean)
}

/** A room system's row was tapped: whether rows are picked, the room, whether its call runs. */
interface VideoConferenceListener {
    fun onVideoConferenceClick(isSelectable: Boolean, room: Any?, isStarted: Boolean)
}

interface GroupListener {
    fun onGroupClick(group: GroupListModel)
}
