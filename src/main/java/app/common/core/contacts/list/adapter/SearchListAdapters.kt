/*
 * Two RecyclerView adapters for search results, one for room systems and one for chat groups,
 * whose rows are SearchRowHolder views with a name line and a detail line. Each binds the item at
 * the given position and forwards taps to its listener. setItems only replaces the list, so the
 * caller must notify the adapter for rows to redraw.
 */
package app.common.core.contacts.list.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.core.contacts.view.listener.ContactListener
import app.common.core.contacts.view.listener.GroupListener
import app.common.core.contacts.view.listener.SelectableListener
import app.common.core.contacts.view.listener.VideoConferenceListener
import app.common.core.search.view.adapter.SearchRowHolder
import app.main.core.common.utils.UserPreferences
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.contacts.model.VideoConferenceRoomModel

/** Room systems: name and address; tapping one goes to the listener. */
class VideoConferenceAdapter(
    private val context: Context,
    private var items: List<VideoConferenceRoomModel>,
    private val selectable: SelectableListener,
    private val contactListener: ContactListener,
    private val listener: VideoConferenceListener,
    private val preferences: UserPreferences,
    private val isStarted: Boolean
) : RecyclerView.Adapter<SearchRowHolder>() {
    fun setItems(items: List<VideoConferenceRoomModel>) {
        this.items = items
    }

    /**
     * Both adapters build rows through SearchRowHolder.create, so a single view type serves every
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SearchRowHolder.create(context, parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SearchRowHolder, position: Int) {
        val room = items[position]
        holder.name.text = room.roomName
        // The detail line shows the room's vcEmail.
        holder.detail.text = room.vcEmail
        // Selectability is asked of the listener at tap time, not at bind time, while isStarted
        // stays as it was when the adapter was made.
        holder.itemView.setOnClickListener { listener.onVideoConferenceClick(selectable.isSelectable(room), room, isStarted) }
    }
}

/** Chat groups: name and owner; tapping one goes to the listener. */
class GroupAdapter(private val context: Context, private var items: List<GroupListModel>, private val listener: GroupListener) :
    RecyclerView.Adapter<SearchRowHolder>() {
    fun setItems(items: List<GroupListModel>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SearchRowHolder.create(context, parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SearchRowHolder, position: Int) {
        val group = items[position]
        holder.name.text = group.name
        // The detail line shows the group's owner name.
        holder.detail.text = group.ownerName
        // The group object bound to this row is passed to the listener as it is.
        holder.itemView.setOnClickListener { listener.onGroupClick(group) }
    }
}
