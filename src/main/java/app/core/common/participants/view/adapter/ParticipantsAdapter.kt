/*
 * Lists the chosen invitees as plain text views built in code, each with a clear icon at its end.
 * A tap anywhere on one hands that participant to the listener, which decides whether it goes.
 */
package app.core.common.participants.view.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.rilconferences.R
import org.galsavik.meet.schedule.model.Participants

/** The strip of chosen invitees: each shows its name; a tap drops it (told to the listener). */
class ParticipantsAdapter(private val listener: ParticipantListener) : RecyclerView.Adapter<ParticipantsAdapter.Holder>() {
    interface ParticipantListener {
        fun onParticipantRemoved(participant: Participants)
    }

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    private var items: List<Participants> = emptyList()

    /**
     * Only swaps the list; the caller must notify the adapter for rows to change.
     */
    fun setParticipants(participants: List<Participants>) {
        items = participants
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        // These paddings are raw pixels, not dp.
        setPadding(24, 12, 24, 12)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_search, 0)
        compoundDrawablePadding = 8
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val participant = items[position]
        holder.name.text = participant.name
        holder.name.setOnClickListener { listener.onParticipantRemoved(participant) }
    }

    override fun getItemCount() = items.size
}
