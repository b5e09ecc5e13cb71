/*
 * Binds each profile row to its title and a value read from UserPreferences. The photo and name
 * rows are computed, the password row shows nothing, and any other title reads "profile_<title>".
 * ProfileObserver fills those keys and ProfileDataFragment updates them. A tap reports the row's
 * position to OnAboutItemClickListener.
 */
package app.main.core.dashboard.view.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.core.common.utils.UserPreferences
import app.main.core.dashboard.view.activity.interfaces.listener.OnAboutItemClickListener
import com.galsavik.rilconferences.R

/** The profile's rows: each field's name and the value stored for it; a tap goes to the listener. */
class ProfileFieldsAdapter(
    private val context: Context,
    private val listener: OnAboutItemClickListener,
    private val items: List<String>
) : RecyclerView.Adapter<ProfileFieldsAdapter.RowHolder>() {

    /** Told when a row's feature cannot be used. */
    interface ProfileFieldsListener {
        fun onFeatureUnavailable(action: Boolean)
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.row_title)
        val value: TextView = view.findViewById(R.id.row_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(context).inflate(R.layout.item_profile_field, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        val preferences = UserPreferences(context)
        holder.title.text = item
        // Rows are matched against the current language's strings, so the items must come from
        // those same resources. Any other title, such as "Department", shows the value stored
        // under "profile_Department", or an empty value when that key is absent.
        holder.value.text = when (item) {
            context.getString(R.string.profile_photo) -> context.getString(
                if (preferences.hasProfilePicture()) R.string.photo_set else R.string.photo_none)
            // trim removes the joining space when the first or last name is empty.
            context.getString(R.string.display_name) -> (preferences.getFirstName() + " " + preferences.getLastName()).trim()
            context.getString(R.string.update_password) -> ""
            else -> UserPreferences.sharedPreferences.getString("profile_$item", "")
        }
        // The position is read when the row is clicked, so it reflects moves after binding. It is
        // -1 if the row has since been removed.
        holder.itemView.setOnClickListener { listener.onRowClicked(holder.adapterPosition) }
    }
}
