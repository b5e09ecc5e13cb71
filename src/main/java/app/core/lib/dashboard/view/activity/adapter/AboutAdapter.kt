/*
 * Binds a list of titles into profile-field rows; submitList swaps the whole list and redraws
 * every row. Row 0 also shows the installed versionName read from the package manager, and the
 * other rows show an empty value. A tap reports the holder's adapter position at tap time, not the
 * position it was bound at.
 */
package app.core.lib.dashboard.view.activity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.core.dashboard.view.activity.interfaces.listener.OnAboutItemClickListener
import com.galsavik.rilconferences.R

/** The about rows; the first also shows the installed version. A tap goes to the listener. */
class AboutAdapter(private val listener: OnAboutItemClickListener) : RecyclerView.Adapter<AboutAdapter.RowHolder>() {
    private var items: List<String> = emptyList()

    class RowHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_profile_field, parent, false)) {
        val title: TextView = itemView.findViewById(R.id.row_title)
        val value: TextView = itemView.findViewById(R.id.row_value)
    }

    fun submitList(list: List<String>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val context = holder.itemView.context
        holder.title.text = items[position]
        // Other rows get an empty value because a recycled holder could otherwise keep the version
        // text from row 0.
        holder.value.text = if (position == 0) context.packageManager.getPackageInfo(context.packageName, 0).versionName else ""
        holder.itemView.setOnClickListener { listener.onRowClicked(holder.adapterPosition) }
    }
}
