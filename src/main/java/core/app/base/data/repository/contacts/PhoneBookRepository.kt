/*
 * Both public calls read the whole phone list through deviceContacts on every call. One filters
 * and pages it, the other sends every number. Each wraps its outcome in Success or Error rather
 * than throwing.
 */
package core.app.base.data.repository.contacts

import android.content.Context
import android.provider.ContactsContract
import app.main.core.network.NetworkUtility
import core.app.base.model.contacts.PhoneBookContacts
import core.app.base.resource.Resource
import org.galsavik.meet.contacts.model.LocalSyncContacts

/**
 * The device's contacts (name and phone number, 30 a page, those whose name or number holds the
 * query), and their sync: the backend answers which of the numbers belong to its users. Without
 * the permission to read contacts there are none. Blocks: callers run it off the main thread.
 */
class PhoneBookRepository(context: Context) {
    /**
     * The application context outlives any screen, so no Activity is held here.
     */
    private val context = context.applicationContext

    fun getPhoneBookContacts(offset: Int, query: String): Resource<PhoneBookContacts> = try {
        Resource.Success(PhoneBookContacts(deviceContacts().filter {
            // Name matches ignore case; number matches are exact substrings; an empty query keeps
            // every row. Offset 60 yields rows 61 to 90, and an offset past the end yields an
            // empty page.
            it.name.orEmpty().contains(query, ignoreCase = true) || it.phone.orEmpty().contains(query)
        }.drop(offset).take(30)))
    } catch (e: SecurityException) {
        Resource.Error(e.message, e)
    }

    fun syncPhoneBookContacts(): Resource<Any> = try {
        Resource.Success(NetworkUtility.getInstance(context).apiService
            .syncPhoneBook(mapOf("numbers" to deviceContacts().mapNotNull { it.phone })))
    } catch (e: Exception) {
        Resource.Error(NetworkUtility.getErrorMessage(e), e)
    }

    private fun deviceContacts(): List<LocalSyncContacts> {
        val contacts = ArrayList<LocalSyncContacts>()
        // There is one row per phone number, sorted by display name, so a contact with two numbers
        // appears twice. A null cursor gives an empty list.
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        )?.use {
            while (it.moveToNext()) {
                // Indices follow the projection order: id, display name, number.
                contacts.add(LocalSyncContacts(it.getString(0), it.getString(1), it.getString(2)))
            }
        }
        return contacts
    }
}
