/*
 * Shows each string in the platform's one-line list item and gives every row the same click
 * listener. That listener receives the tapped row view, so it must tell rows apart from the view
 * itself, for example by its text.
 */
package app.core.modules.chat.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of names to choose from; a tap goes to the click listener.
 */
public class SelectionListAdapter extends RecyclerView.Adapter<SelectionListAdapter.Holder> {
    /**
     * Held as given; changes show only after the adapter is notified.
     */
    private final List<String> items;
    private final View.OnClickListener listener;

    public SelectionListAdapter(List<String> items, View.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is itself a TextView, which is why binding casts itemView
        // directly.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
