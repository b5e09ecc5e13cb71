package core.app.base.model.contacts

import org.galsavik.meet.contacts.model.LocalSyncContacts

/** A page of the device's contacts (name and phone number). */
class PhoneBookContacts(val contacts: List<LocalSyncContacts>)
