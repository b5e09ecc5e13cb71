/*
 * Every call posts usePersonal false. Any exception becomes Resource.Error with NetworkUtility's
 * message and the cause, so callers never see a throw.
 */
package org.galsavik.meet.profile.source

import android.content.Context
import app.main.core.network.NetworkUtility
import core.app.base.resource.Resource
import org.galsavik.meet.myroom.model.RoomCorpModel

/** A new room from the backend; a failure as an error with its cause. */
class RoomDetailsRemoteDataSource(private val context: Context, private val api: RoomDetailsApiService) : RoomDetailsDataSource {
    override suspend fun fetchRoomDetails(refresh: Boolean?): Resource<RoomCorpModel> = try {
        Resource.Success(api.getRoom(mapOf("usePersonal" to false)))
    } catch (e: Exception) {
        Resource.Error(NetworkUtility.getErrorMessage(e), e)
    }
}
