/*
 * Binds the picked contacts as a strip of chips showing only each contact's name field. A tap on a
 * chip reports that contact to Callback.onRemoveContact. The adapter changes nothing itself: the
 * list shrinks only when its owner sets a new one and notifies.
 */
package app.core.modules.chat.contacts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;

import java.util.ArrayList;
import java.util.List;

import org.galsavik.meet.contacts.model.LocalSyncContacts;

/**
 * The contacts picked so far, in a strip; a tap takes one off.
 */
public class SelectedContactsAdapter extends RecyclerView.Adapter<SelectedContactsAdapter.Holder> {
    public interface Callback {
        void onRemoveContact(LocalSyncContacts contact);
    }

    private final Callback callback;
    private List<LocalSyncContacts> contacts = new ArrayList<>();

    public SelectedContactsAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Stores the given reference without notifying, so the strip shows it only when the adapter is
     * next notified.
     */
    public void setContacts(List<LocalSyncContacts> contacts) {
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LocalSyncContacts contact = contacts.get(position);
        // Only the name field is shown, not the full name the search list formats.
        holder.name.setText(contact.name);
        // Binding the contact rather than the position means the one reported is the one tapped,
        // even if positions shift first.
        holder.itemView.setOnClickListener(v -> callback.onRemoveContact(contact));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.selected_name);
        }
    }
}
