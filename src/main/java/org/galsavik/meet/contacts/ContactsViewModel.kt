/*
 * Loads contact groups, directory contacts and video-conference rooms for observers of this
 * ViewModel. Each fetch method launches a coroutine in viewModelScope on the IO dispatcher and
 * calls the ContactManager. It then posts the returned Resource to that data set's own LiveData.
 * Calls are neither cancelled nor serialized, so overlapping requests post in whatever order they
 * finish.
 */
package org.galsavik.meet.contacts

import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.code.main.contacts.data.manager.ContactManager
import core.app.base.resource.Resource
import core.app.base.model.contacts.ContactGroups
import core.app.base.model.contacts.DirectoryContacts
import core.app.base.model.contacts.VcRooms
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.galsavik.meet.contacts.model.LocalSyncContacts

class ContactsViewModel @ViewModelInject constructor(@JvmField val repository: ContactManager) : ViewModel() {

    val directoryContactsLiveData: MutableLiveData<Resource<DirectoryContacts>> = MutableLiveData()
    val vcRoomsLiveData: MutableLiveData<Resource<VcRooms>> = MutableLiveData()
    val contactGroupsLiveData: MutableLiveData<Resource<ContactGroups>> = MutableLiveData()

    fun getContactGroups(offset: Int, query: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null query is sent as an empty string, the same rule every fetch method here
            // follows.
            val groupsResponse = repository.getContactGroups(offset, query ?: "")
            contactGroupsLiveData.postValue(groupsResponse)
        }
    }

    fun getDirectoryContacts(offset: Int, query: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the first page sends a limit of 30, so offset 0 passes 30 while offset 30
            // passes null and leaves the page size to the repository.
            val response = repository.getDirectoryContacts(offset, query ?: "", if (offset == 0) 30 else null)
            directoryContactsLiveData.postValue(response)
        }
    }

    fun getVCRooms(offset: Int, query: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val vcRoomsResponse = repository.getVCRooms(offset, query ?: "", if (offset == 0) 30 else null)
            vcRoomsLiveData.postValue(vcRoomsResponse)
        }
    }

    fun refreshContactRequests() {
        viewModelScope.launch(Dispatchers.IO) {
            // No result is posted here, so any effect must reach observers through the repository
            // itself.
            repository.refreshContactRequests()
        }
    }

    /**
     * Hands back the repository's LiveData as-is, without launching a coroutine.
     */
    fun getLocalSyncContacts(): MutableLiveData<List<LocalSyncContacts>> = repository.getLocalSyncContacts()
}
