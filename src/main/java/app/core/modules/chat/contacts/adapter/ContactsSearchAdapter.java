/*
 * Binds chat contact rows with three parts: the full name formatted by HelperUtility, a presence
 * string, and a selection mark. The presence string comes from the adapter's context, only when
 * that context implements UserStatusProvider. The Callback decides whether the selection mark is
 * visible, and the adapter keeps no selection state itself. The mark changes only when a row is
 * bound again. Taps go to Callback.onContactClicked with the bound contact.
 */
package app.core.modules.chat.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;

import java.util.ArrayList;
import java.util.List;

import app.core.modules.contacts.status.listener.UserStatusProvider;

import org.galsavik.meet.common.utilities.HelperUtility;
import org.galsavik.meet.contacts.model.LocalSyncContacts;

/**
 * Contacts found for a chat: name, presence (from the screen, when it knows it) and whether the
 * contact is picked; a tap goes to the callback.
 */
public class ContactsSearchAdapter extends RecyclerView.Adapter<ContactsSearchAdapter.Holder> {
    /**
     * Owns the selection: the adapter asks it once per bound row and reports taps to it.
     */
    public interface Callback {
        boolean isSelected(LocalSyncContacts contact);

        void onContactClicked(LocalSyncContacts contact);
    }

    private final Context context;
    private final Callback callback;
    private List<LocalSyncContacts> contacts = new ArrayList<>();

    public ContactsSearchAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws nothing; rows reflect it when the
     * adapter is next notified.
     */
    public void setContacts(List<LocalSyncContacts> contacts) {
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_chat_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LocalSyncContacts contact = contacts.get(position);
        holder.name.setText(HelperUtility.getFullName(contact.name, contact.lastName, context));
        // A context without UserStatusProvider gives an empty status, which also clears text left
        // over in a recycled row.
        holder.status.setText(context instanceof UserStatusProvider ? ((UserStatusProvider) context).getUserStatus(contact.id) : "");
        holder.selected.setVisibility(callback.isSelected(contact) ? View.VISIBLE : View.GONE);
        // Captures the bound contact object, so the callback gets that contact even if the list is
        // replaced before the tap.
        holder.itemView.setOnClickListener(v -> callback.onContactClicked(contact));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final View selected;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.contact_name);
            status = view.findViewById(R.id.contact_status);
            selected = view.findViewById(R.id.contact_selected);
        }
    }
}
