/*
 * contacts starts as an empty list and is replaced whole by assignment.
 */
package core.app.base.model.contacts

import org.galsavik.meet.contacts.model.LocalSyncContacts

/** A page of the organisation's directory: the users sharing the user's email domain. */
class DirectoryContacts {
    var contacts: List<LocalSyncContacts> = emptyList()
}
