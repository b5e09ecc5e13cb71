/*
 * Orders and shows the contact-request lists. Each observer sorts the list it receives, hands it
 * to its adapter and redraws. All but the pending observer then update the spinner and empty state
 * through listsChanged. Cancelling a request and swiping both reload every list through the view
 * model.
 */
package meeting.app.core.contacts.view.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.core.common.ui.MessageUtils
import com.galsavik.rilconferences.R
import com.google.gson.JsonObject
import core.app.base.resource.Resource
import extra.errors.handling.http.KeyboardUtils
import org.galsavik.meet.contacts.model.LocalSyncContacts
import org.galsavik.meet.contacts.view.activity.ContactRequestActivity
import retrofit2.HttpException

/**
 * Missing or JSON-null fields read as empty; a field holding an object or array would throw on
 * asString.
 */
private fun JsonObject.text(name: String) = if (has(name) && !get(name).isJsonNull) get(name).asString else ""

/** Requests by the other person's name (a request to someone not registered: by the email or phone asked). */
private fun JsonObject.sortName() = (text("name") + " " + text("lname") + text("identity")).trim().lowercase()

object ReceivedComparator : Comparator<JsonObject> {
    override fun compare(a: JsonObject, b: JsonObject) = a.sortName().compareTo(b.sortName())
}

/**
 * All four JsonObject comparators use the same key. sortedWith is stable, so equal keys keep the
 * backend's order.
 */
object SentComparator : Comparator<JsonObject> {
    override fun compare(a: JsonObject, b: JsonObject) = a.sortName().compareTo(b.sortName())
}

object CandidatesComparator : Comparator<JsonObject> {
    override fun compare(a: JsonObject, b: JsonObject) = a.sortName().compareTo(b.sortName())
}

object PendingComparator : Comparator<JsonObject> {
    override fun compare(a: JsonObject, b: JsonObject) = a.sortName().compareTo(b.sortName())
}

object DirectoryComparator : Comparator<LocalSyncContacts> {
    /**
     * A null name counts as empty and sorts first.
     */
    override fun compare(a: LocalSyncContacts, b: LocalSyncContacts) = a.name.orEmpty().lowercase().compareTo(b.name.orEmpty().lowercase())
}

/** The lists changed: the spinner stops, and with no request at all the empty state shows. */
private fun ContactRequestActivity.listsChanged() {
    swipeRefresh.isRefreshing = false
    // Pending requests are not counted, so with only pending ones the empty state still shows.
    val none = receivedAdapter.receivedRequests.isEmpty() && sentAdapter.sentRequests.isEmpty() && sentAdapter.candidates.isEmpty()
    noRequestLayout.visibility = if (none) View.VISIBLE else View.GONE
}

class ReceivedObserver(private val activity: ContactRequestActivity) : Observer<List<JsonObject>> {
    override fun onChanged(requests: List<JsonObject>) {
        activity.receivedAdapter.receivedRequests = requests.sortedWith(ReceivedComparator)
        activity.receivedAdapter.notifyDataSetChanged()
        activity.listsChanged()
    }
}

class SentObserver(private val activity: ContactRequestActivity) : Observer<List<JsonObject>> {
    override fun onChanged(requests: List<JsonObject>) {
        activity.sentAdapter.sentRequests = requests.sortedWith(SentComparator)
        // Directory contacts are read as they stand now. If they are not loaded yet, the list is
        // empty and stays so until sent requests change again.
        activity.sentAdapter.directoryContacts = activity.contactsViewModel.getLocalSyncContacts().value.orEmpty()
        activity.sentAdapter.notifyDataSetChanged()
        activity.listsChanged()
    }
}

class CandidatesObserver(private val activity: ContactRequestActivity) : Observer<List<JsonObject>> {
    override fun onChanged(candidates: List<JsonObject>) {
        activity.sentAdapter.candidates = candidates.sortedWith(CandidatesComparator)
        activity.sentAdapter.notifyDataSetChanged()
        activity.listsChanged()
    }
}

class PendingObserver(private val activity: ContactRequestActivity) : Observer<List<JsonObject>> {
    override fun onChanged(pending: List<JsonObject>) {
        activity.sentAdapter.pendingRequests = pending.sortedWith(PendingComparator)
        // No listsChanged here, so pending updates leave the spinner and empty state as they are.
        activity.sentAdapter.notifyDataSetChanged()
    }
}

/** A withdrawn request: said, and the lists load again. */
class CancelObserver(private val activity: ContactRequestActivity) : Observer<Resource<JsonObject>> {
    override fun onChanged(result: Resource<JsonObject>) {
        when (result) {
            is Resource.Success -> {
                MessageUtils.showToast(activity, activity.getString(R.string.request_cancelled))
                activity.contactsViewModel.refreshContactRequests()
            }
            is Resource.Error -> if ((result.cause as? HttpException)?.code() == 403) {
                KeyboardUtils.handleForbidden(activity, activity.pre, result.cause!!)
            } else {
                // A missing message gives an empty toast.
                MessageUtils.showToast(activity, result.message.orEmpty())
            }
            else -> {}
        }
    }
}

class RefreshListener(private val activity: ContactRequestActivity) : SwipeRefreshLayout.OnRefreshListener {
    /**
     * The spinner stops later, in listsChanged, when a reloaded list arrives.
     */
    override fun onRefresh() = activity.contactsViewModel.refreshContactRequests()
}
