/*
 * Implemented by the activity hosting InviteParticipantsFragment, which casts its activity to it.
 */
package app.core.shared.dashboard.view.activity

/** Told the invitees picked, keyed by user id, email or phone number. */
interface InviteSelectionListener {
    fun onInviteesSelected(invitees: LinkedHashMap<String, Any>?)
}
