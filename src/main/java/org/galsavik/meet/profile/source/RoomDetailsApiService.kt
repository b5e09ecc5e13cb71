/*
 * A Retrofit interface: the suspend function posts the map as the body and returns the answer as
 * RoomCorpModel, throwing on failure.
 */
package org.galsavik.meet.profile.source

import org.galsavik.meet.myroom.model.RoomCorpModel
import retrofit2.http.Body
import retrofit2.http.POST

/** The backend's rooms: a new room to start a call in ({"usePersonal":false}). */
interface RoomDetailsApiService {
    @POST("api/getroom")
    suspend fun getRoom(@Body body: Map<String, Boolean>): RoomCorpModel
}
