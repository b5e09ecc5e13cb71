/*
 * Where DefaultRoomDetailsRepository gets a room when it has none to reuse.
 */
package org.galsavik.meet.profile.source

import core.app.base.resource.Resource
import org.galsavik.meet.myroom.model.RoomCorpModel

interface RoomDetailsDataSource {
    suspend fun fetchRoomDetails(refresh: Boolean?): Resource<RoomCorpModel>
}
