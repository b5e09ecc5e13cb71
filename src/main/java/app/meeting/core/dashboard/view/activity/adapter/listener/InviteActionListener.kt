/*
 * A single callback that a meeting screen implements so its invite action can ask it to show the
 * invite list.
 */
package app.meeting.core.dashboard.view.activity.adapter.listener

/** The meeting screens' invite action: open the invite list. */
interface InviteActionListener {
    fun showInviteDialog()
}
