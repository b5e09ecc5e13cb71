package org.galsavik.meet.profile.viewmodels

import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.shared.core.profile.repository.RoomDetailsRepository
import app.shared.core.profile.data.model.RoomDetails
import app.shared.core.resource.Resource

class RoomDetailsViewModel @ViewModelInject constructor(
    val roomDetailsRepository: RoomDetailsRepository
) :
    ViewModel() {

    /**
     * Each call returns a new LiveData, and its block runs only once observed.
     */
    fun getRoomDetails(refresh: Boolean?): LiveData<Resource<RoomDetails>> = liveData {
        // Loading is emitted first so observers see it before the fetched result.
        emit(Resource.Loading)
        val result = roomDetailsRepository.fetchRoomDetails(refresh)
        emit(result)
    }
}
