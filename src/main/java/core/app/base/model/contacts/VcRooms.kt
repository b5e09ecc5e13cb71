/*
 * rooms starts as an empty list and is replaced whole by assignment.
 */
package core.app.base.model.contacts

import org.galsavik.meet.contacts.model.VideoConferenceRoomModel

/** A page of the organisation's room systems. */
class VcRooms {
    var rooms: List<VideoConferenceRoomModel> = emptyList()
}
