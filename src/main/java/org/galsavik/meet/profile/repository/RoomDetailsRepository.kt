/*
 * Implementations return the room wrapped in a Resource from one suspend call, and callers switch
 * on its state.
 */
package org.galsavik.meet.profile.repository

import core.app.base.resource.Resource
import org.galsavik.meet.myroom.model.RoomCorpModel

/** The room a call starts in: a new one (refresh true), else the one the last call started in. */
interface RoomDetailsRepository {
    suspend fun fetchRoomDetails(refresh: Boolean?): Resource<RoomCorpModel>
}
