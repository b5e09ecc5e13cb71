/*
 * Two RecyclerView adapters share one row layout and RequestHolder: one lists contact requests the
 * user received, the other the requests the user sent, followed by invited people. Rows are filled
 * from Gson JsonObjects through the text helper, so a missing or JSON-null field shows as an empty
 * string instead of throwing. Button presses go straight to
 * MainApplication.instance.contactManager with the row's requestId. The lists are public fields
 * set from outside, and the adapters never notify themselves, so whoever replaces a list must also
 * tell the adapter.
 */
package meeting.app.core.contacts.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import meeting.app.core.feature.view.adapter.contacts.listener.RequestActionListener
import org.galsavik.meet.base.view.activity.MainApplication
import org.galsavik.meet.contacts.model.LocalSyncContacts

/**
 * {"name": null} gives "" just as an absent "name" does. A number or boolean field comes back in
 * its string form through asString.
 */
private fun JsonObject.text(name: String) = if (has(name) && !get(name).isJsonNull) get(name).asString else ""

/** A row of a request: the person, a status, and up to two actions. */
class RequestHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.request_name)
    val status: TextView = view.findViewById(R.id.request_status)
    val accept: TextView = view.findViewById(R.id.request_accept)
    val decline: TextView = view.findViewById(R.id.request_decline)

    fun show(request: JsonObject, status: String) {
        // First and last name are joined and trimmed, so a missing last name leaves no trailing
        // space. When both are empty the identity is shown instead: name "", lname "" and identity
        // "abc" shows "abc".
        name.text = (request.text("name") + " " + request.text("lname")).trim().ifEmpty { request.text("identity") }
        this.status.text = status
        // An empty status hides the view so the row has no blank line, which is why received rows
        // pass "".
        this.status.visibility = if (status.isEmpty()) View.GONE else View.VISIBLE
    }
}

/**
 * attachToRoot is false because RecyclerView adds the row view itself.
 */
private fun inflate(context: Context, parent: ViewGroup) =
    RequestHolder(LayoutInflater.from(context).inflate(R.layout.item_contact_request, parent, false))

/** Requests others sent the user: accept or decline each. */
class ReceivedRequestsAdapter(private val context: Context, private val listener: RequestActionListener) :
    RecyclerView.Adapter<RequestHolder>() {
    // @JvmField exposes a plain field, so Java callers assign the list directly.
    @JvmField
    var receivedRequests: List<JsonObject> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inflate(context, parent)

    override fun getItemCount() = receivedRequests.size

    // Labels, visibility and listeners are all set on every bind because a recycled holder keeps
    // the previous row's state. Each listener captures this row's request: true accepts it, false
    // declines it.
    override fun onBindViewHolder(holder: RequestHolder, position: Int) {
        val request = receivedRequests[position]
        holder.show(request, "")
        holder.accept.visibility = View.VISIBLE
        holder.decline.setText(R.string.decline)
        holder.decline.visibility = View.VISIBLE
        holder.accept.setOnClickListener { MainApplication.instance.contactManager.answerRequest(request.text("requestId"), true) }
        holder.decline.setOnClickListener { MainApplication.instance.contactManager.answerRequest(request.text("requestId"), false) }
    }
}

/**
 * Requests the user sent: to users (pending, with a cancel; in the contacts once accepted; else
 * declined), then to people not registered yet (invited).
 */
class SentRequestsAdapter(private val context: Context) : RecyclerView.Adapter<RequestHolder>() {
    @JvmField
    var sentRequests: List<JsonObject> = emptyList()
    @JvmField
    var directoryContacts: List<LocalSyncContacts> = emptyList()
    @JvmField
    var candidates: List<JsonObject> = emptyList()
    @JvmField
    var pendingRequests: List<JsonObject> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inflate(context, parent)

    /**
     * Sent requests come first, then candidates. With 3 sent and 2 candidates there are 5 rows,
     * and positions 3 and 4 show candidates[0] and candidates[1].
     */
    override fun getItemCount() = sentRequests.size + candidates.size

    override fun onBindViewHolder(holder: RequestHolder, position: Int) {
        // Both buttons are hidden at the start of every bind, so a recycled row that showed cancel
        // does not keep it.
        holder.accept.visibility = View.GONE
        holder.decline.visibility = View.GONE
        if (position >= sentRequests.size) {
            // Candidate rows show only the invited status and have no button.
            holder.show(candidates[position - sentRequests.size], context.getString(R.string.request_invited))
            return
        }
        val request = sentRequests[position]
        // A request is pending when its requestId appears in pendingRequests. Otherwise it is
        // accepted when its userId matches a directory contact's id, and declined if not. Pending
        // wins, so a pending request whose user is already a contact still reads pending. Both
        // checks scan their whole list on every bind.
        val pending = pendingRequests.any { it.text("requestId") == request.text("requestId") }
        val contact = directoryContacts.any { it.id == request.text("userId") }
        holder.show(request, context.getString(if (pending) R.string.request_pending else if (contact) R.string.request_accepted else R.string.request_declined))
        // Only pending rows get a button, relabelled cancel, which cancels the request by
        // requestId.
        if (pending) {
            holder.decline.setText(R.string.cancel)
            holder.decline.visibility = View.VISIBLE
            holder.decline.setOnClickListener { MainApplication.instance.contactManager.cancelRequest(request.text("requestId")) }
        }
    }
}
