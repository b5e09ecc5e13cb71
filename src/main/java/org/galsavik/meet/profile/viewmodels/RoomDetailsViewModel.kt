/*
 * Gives the UI a room's details as LiveData: it emits a loading state first, then whatever
 * Resource the repository returns.
 */
package org.galsavik.meet.profile.viewmodels

import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import org.galsavik.meet.profile.repository.RoomDetailsRepository
import org.galsavik.meet.myroom.model.RoomCorpModel
import core.app.base.resource.Resource

class RoomDetailsViewModel @ViewModelInject constructor(
    val roomDetailsRepository: RoomDetailsRepository
) :
    ViewModel() {

    /**
     * Each call builds a new LiveData whose block runs once it is observed, and refresh, null
     * included, goes to the repository unchanged.
     */
    fun getRoomDetails(refresh: Boolean?): LiveData<Resource<RoomCorpModel>> = liveData {
        emit(Resource.Loading)
        val result = roomDetailsRepository.fetchRoomDetails(refresh)
        emit(result)
    }
}
