/*
 * A callback interface through which a group screen receives the group's new member list.
 */
package app.main.core.contacts.listeners.group

import org.galsavik.meet.contacts.model.LocalSyncContacts

/** The group's members are now these. */
interface GroupUpdateListener {
    fun updateMembers(list: ArrayList<LocalSyncContacts>)
}
