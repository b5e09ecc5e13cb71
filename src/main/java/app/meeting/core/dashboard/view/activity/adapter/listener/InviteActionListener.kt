package app.meeting.core.dashboard.view.activity.adapter.listener

import org.galsavik.meet.schedule.model.Participants

/** The meeting screen's invite actions: open the invite list; take its new participants. */
interface InviteActionListener {
    fun updateParticipants(selectedParticipants: ArrayList<Participants>?)

    fun showInviteDialog()
}
