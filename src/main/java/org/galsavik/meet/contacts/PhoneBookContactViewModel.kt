/*
 * Loads phone book contacts and starts a phone book sync through PhoneBookRepository, each in a
 * viewModelScope coroutine on the IO dispatcher. Results are posted to two separate LiveData
 * fields, so observers of the list and of the sync progress independently.
 */
package org.galsavik.meet.contacts

import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import core.app.base.data.repository.contacts.PhoneBookRepository
import core.app.base.resource.Resource
import core.app.base.model.contacts.PhoneBookContacts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhoneBookContactViewModel @ViewModelInject constructor(private val repository: PhoneBookRepository) : ViewModel() {

    val phoneBookContactsLiveData: MutableLiveData<Resource<PhoneBookContacts>> = MutableLiveData()
    val syncResultLiveData: MutableLiveData<Resource<Any>> = MutableLiveData()

    fun getPhoneBookContacts(offset: Int, query: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null query becomes an empty string before the repository call.
            val phoneBookContacts = repository.getPhoneBookContacts(offset, query ?: "")
            phoneBookContactsLiveData.postValue(phoneBookContacts)
        }
    }

    fun syncPhoneBookContacts() {
        viewModelScope.launch(Dispatchers.IO) {
            val syncResult = repository.syncPhoneBookContacts()
            // postValue is required because this runs off the main thread, and each sync call
            // posts a new result.
            syncResultLiveData.postValue(syncResult)
        }
    }

}
