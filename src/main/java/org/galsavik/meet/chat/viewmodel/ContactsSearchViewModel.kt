/*
 * Loads the device's contacts who use the app once on an IO coroutine and keeps them in all. It
 * republishes the subset that matches the current query. search runs on the caller's thread and
 * sets the value directly, while the load posts its result.
 */
package org.galsavik.meet.chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import core.app.base.data.repository.contacts.PhoneBookRepository
import core.app.base.model.contacts.DirectoryContacts
import core.app.base.resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.galsavik.meet.contacts.model.LocalSyncContacts

/**
 * The device's contacts who use the app (the backend answers which of the device's numbers are
 * its users), and those among them whose name or number holds the search.
 */
class ContactsSearchViewModel(private val repository: PhoneBookRepository) : ViewModel() {
    private val contacts = MutableLiveData<List<LocalSyncContacts>>()
    /**
     * Empty until loadContacts finishes, so a search before then publishes an empty list.
     */
    private var all: List<LocalSyncContacts> = emptyList()
    /**
     * Kept so a search typed before the load finishes is applied to the loaded list.
     */
    private var query = ""

    fun getContacts(): LiveData<List<LocalSyncContacts>> = contacts

    fun loadContacts() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = repository.syncPhoneBookContacts()
            // Anything other than a Success holding DirectoryContacts leaves the list empty.
            all = ((result as? Resource.Success)?.data as? DirectoryContacts)?.contacts.orEmpty()
            contacts.postValue(matching(query))
        }
    }

    fun search(searchString: String) {
        query = searchString
        contacts.value = matching(searchString)
    }

    /**
     * The name is matched as "first last" ignoring case, so "rao" finds Asha Rao; the phone is
     * matched as a plain substring. An empty search matches everyone.
     */
    private fun matching(searchString: String) = all.filter {
        "${it.name} ${it.lastName.orEmpty()}".contains(searchString, ignoreCase = true) || it.phone.orEmpty().contains(searchString)
    }
}
