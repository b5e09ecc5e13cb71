/*
 * Single-choice lists of strings, where each row shows a title and a check mark on the chosen
 * position. ChoiceListAdapter records the tapped position and hands it to onChosen.
 * FeatureListAdapter and ProblemListAdapter pass that position to their own listener.
 */
package app.core.base.dashboard.view.report.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.dashboard.view.report.listener.item.OnProblemItemClickListener
import app.main.core.dashboard.view.activity.interfaces.listener.OnAboutItemClickListener
import com.galsavik.rilconferences.R

/** A list of choices where the tapped one is marked; the tap goes on by position. */
abstract class ChoiceListAdapter(private val items: List<String>) : RecyclerView.Adapter<ChoiceListAdapter.RowHolder>() {
    /**
     * NO_POSITION means nothing is chosen yet, so no row shows a mark.
     */
    var selected = RecyclerView.NO_POSITION

    class RowHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_profile_field, parent, false)) {
        val title: TextView = itemView.findViewById(R.id.row_title)
        /**
         * row_value holds the check mark rather than a value.
         */
        val mark: TextView = itemView.findViewById(R.id.row_value)
    }

    abstract fun onChosen(position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.title.text = items[position]
        holder.mark.text = if (position == selected) "✓" else ""
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time rather than the bound position, so it stays
            // right after rows shift. It is NO_POSITION for a row being removed.
            selected = holder.adapterPosition
            onChosen(selected)
        }
    }
}

class FeatureListAdapter(private val listener: OnAboutItemClickListener, items: List<String>) : ChoiceListAdapter(items) {
    override fun onChosen(position: Int) = listener.onRowClicked(position)
}

class ProblemListAdapter(private val listener: OnProblemItemClickListener, items: List<String>) : ChoiceListAdapter(items) {
    override fun onChosen(position: Int) = listener.onProblemTypeSelected(position)
}
