/*
 * Shows people found by a search, one row each with the name over an email or phone, and reports a
 * tapped person to the listener. SearchRowHolder inflates item_search_result and keeps its two
 * text views, which the adapter fills per position.
 */
package app.common.core.search.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.rilconferences.R
import org.galsavik.meet.dashboard.view.activity.model.SearchContact

/** A row of a search list: a name and, under it, how the item is reached. */
class SearchRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.search_item_name)
    val detail: TextView = view.findViewById(R.id.search_item_detail)

    companion object {
        fun create(context: Context, parent: ViewGroup) =
            SearchRowHolder(LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false))
    }
}

/** People found: name and email; tapping one opens them. */
class SearchResultAdapter(private val context: Context, private var items: List<SearchContact>, private val listener: OnContactClickListener) :
    RecyclerView.Adapter<SearchRowHolder>() {

    interface OnContactClickListener {
        fun onContactClick(contact: SearchContact)
    }

    /**
     * Only swaps the list. Rows redraw once the adapter is notified, and that is left to the
     * caller.
     */
    fun setItems(items: List<SearchContact>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SearchRowHolder.create(context, parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SearchRowHolder, position: Int) {
        val contact = items[position]
        // A missing name part counts as empty and trim drops the spare space, so a contact with
        // only a first name shows it alone. With neither part, the row is blank.
        holder.name.text = ((contact.firstName ?: "") + " " + (contact.lastName ?: "")).trim()
        // The email is shown when present, else the mobile, which may also be null and leave the
        // line empty.
        holder.detail.text = contact.email ?: contact.mobile
        // The listener gets the contact bound at this time.
        holder.itemView.setOnClickListener { listener.onContactClick(contact) }
    }
}
