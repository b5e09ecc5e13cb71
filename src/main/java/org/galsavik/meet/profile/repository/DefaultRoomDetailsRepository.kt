/*
 * Serves the room kept in RoomDetailsHolder when no refresh is asked, otherwise fetches from the
 * data source and keeps any success.
 */
package org.galsavik.meet.profile.repository

import app.core.shared.meeting.data.room.RoomDetailsHolder
import core.app.base.resource.Resource
import org.galsavik.meet.myroom.model.RoomCorpModel
import org.galsavik.meet.profile.source.RoomDetailsDataSource

/** Keeps the room it got in RoomDetailsHolder, which the call screens read. */
class DefaultRoomDetailsRepository(private val source: RoomDetailsDataSource) : RoomDetailsRepository {
    override suspend fun fetchRoomDetails(refresh: Boolean?): Resource<RoomCorpModel> {
        val kept = RoomDetailsHolder.getInstance().roomDetails
        // Null refresh counts as false: with a room kept, null returns it without a request.
        if (refresh != true && kept != null) {
            return Resource.Success(kept)
        }
        val result = source.fetchRoomDetails(refresh)
        (result as? Resource.Success)?.let { RoomDetailsHolder.getInstance().saveRoomDetails(it.data) }
        return result
    }
}
