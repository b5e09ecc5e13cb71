/*
 * groups starts as an empty list and is replaced whole by assignment.
 */
package core.app.base.model.contacts

import org.galsavik.meet.contacts.model.GroupListModel

/** A page of the chat groups the user is in. */
class ContactGroups {
    var groups: List<GroupListModel> = emptyList()
}
