/*
 * Shows a back button and a vertical list built from the items strings, which go to a
 * SelectionListAdapter along with this fragment. The fragment is also the click listener for the
 * back button.
 */
package org.galsavik.meet.chat.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;

import app.core.modules.chat.view.adapter.SelectionListAdapter;

import java.util.ArrayList;

public class ChatSelectionFragment extends Fragment implements View.OnClickListener {
    /**
     * Created once per fragment instance and handed to a new adapter each time onCreateView runs,
     * so it outlives re-creation of the view.
     */
    public final ArrayList<String> items = new ArrayList<>();
    @Override
    public void onClick(View view) {
        view.getId();
    }
    public void refresh() {
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_chat_selection, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_listItems);
        ImageView button = view.findViewById(R.id.back_button);
        button.setOnClickListener(this);
        // With default settings, LinearLayoutManager lays the rows out in one vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SelectionListAdapter adapter = new SelectionListAdapter(items, this);
        recyclerView.setAdapter(adapter);
        return view;
    }
}
