/*
 * Lets the user search contacts and either open a one-to-one chat with a tapped contact or, in
 * edit mode, pick several contacts and return them to the calling activity. Typing in the search
 * field is debounced by a timer before the query reaches the view model. The view model's results
 * are filtered against the contacts passed in as already present, then shown in the search list.
 * Each result list also sends an online-status request over the socket; replies arrive as bus
 * events, fill userStatusMap, and are read back through getUserStatus. The selection lives in
 * selectedContacts, which the search adapter checks through isSelected and the selected adapter
 * receives through setContacts, so each change is followed by updateSelectedViews and adapter
 * refreshes.
 */
package org.galsavik.meet.chat.view.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;

import app.core.modules.chat.contacts.adapter.ContactsSearchAdapter;
import app.core.modules.chat.contacts.adapter.SelectedContactsAdapter;
import app.core.modules.contacts.status.listener.UserStatusProvider;
import app.code.main.socket.client.manager.SocketManager;
import app.main.core.common.ui.MessageUtils;
import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.ErrorLogger;
import app.main.core.common.utils.UserPreferences;
import app.main.core.dashboard.ui.home.BaseDashboardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.galsavik.meet.contacts.model.LocalSyncContacts;
import org.galsavik.meet.contacts.model.UserStatusInfo;
import org.galsavik.meet.libraries.events.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatContactsSearchActivity extends BaseDashboardActivity
        implements View.OnClickListener, SelectedContactsAdapter.Callback, ContactsSearchAdapter.Callback, UserStatusProvider {

    /**
     * setResult uses this value, 1, rather than RESULT_OK (-1), so the caller must compare the
     * result against this field; the three keys name the intent extras read in onCreate and
     * written in returnSelectedContacts.
     */
    public static int resultCode = 1;
    public static String editChatKey = "for_edit_chat";
    public static String existingListKey = "existing_list";
    public static String selectedListKey = "selected_list";

    private RecyclerView selectedItemsView;
    private TextView participantsCount;
    private TextView participantsText;
    private Button addParticipantButton;
    private EditText searchEdit;
    private UserPreferences userPrefs;

    /**
     * When false, a tap on a contact opens a chat instead of toggling its selection; it is read
     * from the intent once, in onCreate.
     */
    private boolean editMode;
    /**
     * Holds the pending debounced search so the next keystroke can cancel it; null until the first
     * focused edit.
     */
    private Timer searchTimer = null;
    public ArrayList<LocalSyncContacts> existingContacts = new ArrayList<>();

    public ArrayList<LocalSyncContacts> selectedContacts = new ArrayList<>();
    public SelectedContactsAdapter selectedAdapter;
    private ContactsSearchAdapter searchAdapter;
    private org.galsavik.meet.chat.viewmodel.ContactsSearchViewModel viewModel;
    /**
     * Collects contact ids from each result list delivered by the view model and is sent whole in
     * the isonline request.
     */
    JSONArray onlineUserIds = new JSONArray();
    /**
     * Maps user id to status string, filled from bus events and read by getUserStatus.
     */
    private HashMap<String, String> userStatusMap = new HashMap<>();

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_search,
                        0, R.drawable.ic_clear_search, 0);
            } else {
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_search,
                        0, 0, 0);
            }
            // Only edits made while the field has focus schedule a search; clearing the text while
            // unfocused is handled by resetSearch instead.
            if (searchEdit.hasFocus()) {
                if (searchTimer != null) {
                    searchTimer.cancel();
                }

                // Each keystroke cancels the previous timer and starts a new one, so only text
                // left unchanged for 300 ms is searched, for example typing "ann" quickly gives
                // one search for "ann" rather than three.
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the search is posted to the
                        // UI thread, where the EditText can be read.
                        runOnUiThread(() -> search(searchEdit.getText().toString()));
                    }
                }, 300);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void requestOnlineStatus(JSONArray onlineUserIds) {
        try {
            // Nothing is sent for a null or empty id list; the payload has the form
            // {"event":"isonline","data":{"userIds":[...]}}.
            if (onlineUserIds != null && onlineUserIds.length() > 0){
                JSONObject data = new JSONObject();
                JSONObject sendData = new JSONObject();
                sendData.put("userIds", onlineUserIds);
                data.put("event","isonline");
                data.put("data",sendData);
                SocketManager.getInstance().sendEvent(data.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_meeting_contacts_search;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, while tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        userPrefs = new UserPreferences(this);
        if (getIntent().hasExtra(existingListKey)) {
            // Without this extra, existingContacts stays the empty list it was initialised with,
            // so no results are filtered out.
            existingContacts = getIntent().getParcelableArrayListExtra(existingListKey);
        }

        editMode = getIntent().getBooleanExtra(editChatKey, false);

        viewModel = new ViewModelProvider(this)
                .get(org.galsavik.meet.chat.viewmodel.ContactsSearchViewModel.class);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private int maxParticipants() {
        // The limit covers existing and selected contacts together and is one more than the stored
        // maximum; with a maximum of 4, two existing contacts and two selected gives 4 < 5, so one
        // more may be added, after which 5 < 5 fails.
        return userPrefs.getMaxParticipants() + 1;
    }

    private boolean canAddParticipant(LocalSyncContacts contact) {
        return existingContacts.size() + selectedContacts.size() < maxParticipants();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.id_back).setOnClickListener(v -> onBackPressed());

        addParticipantButton = findViewById(R.id.add_participant);
        addParticipantButton.setOnClickListener(this);

        participantsText = findViewById(R.id.participantsText);
        participantsCount = findViewById(R.id.participantsCount);


        searchEdit = findViewById(R.id.searchEdit);
        searchEdit.setHint(R.string.meeting_contacts_search_hint);
        searchEdit.clearFocus();
        searchEdit.setOnClickListener(this);
        // getRawX is a screen coordinate compared with the view's right edge, minus the width of
        // the clear icon. Returning false lets the EditText still handle the touch for focus and
        // cursor placement.
        searchEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    // A tap on the clear icon at the right edge empties the search
                    if (event.getRawX() >= searchEdit.getRight() - getResources().getDimension(R.dimen.clear_search_width)) {
                        searchEdit.setText("");
                        resetSearch();
                    }
                } catch (Exception e) {
                    AppLogger.e("ChatContactsSearchActivity", "Exception = " + e);
                }
            }
            return false;
        });

        searchEdit.addTextChangedListener(searchWatcher);

        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this);
        selectedLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        selectedItemsView = findViewById(R.id.recyclerView_selectedItems);
        selectedItemsView.setLayoutManager(selectedLayoutManager);
        selectedAdapter = new SelectedContactsAdapter(this);
        ArrayList<LocalSyncContacts> selectedAdapterList = new ArrayList<>();
        selectedAdapter.setContacts(selectedAdapterList);
        selectedItemsView.setAdapter(selectedAdapter);

        RecyclerView searchView = findViewById(R.id.recyclerView_search);
        searchView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.custom_list_divider)));
        searchView.addItemDecoration(itemDecorator);
        searchAdapter = new ContactsSearchAdapter(this, this);
        searchView.setAdapter(searchAdapter);

        // A result counts as already present when existingContacts.contains matches it, and those
        // results are dropped before display and before their ids are added to the status request.
        viewModel.getContacts().observe(this, results -> {
            List<LocalSyncContacts> selectedList = new ArrayList<>();
            for (LocalSyncContacts result :
                    results) {
                if (!existingContacts.contains(result)) selectedList.add(result);
            }
            searchAdapter.setContacts(selectedList);

            for (LocalSyncContacts localContact : selectedList) {
                onlineUserIds.put(localContact.getId());
            }

            requestOnlineStatus(onlineUserIds);

            searchAdapter.notifyDataSetChanged();
        });

        updateSelectedViews();
        requestContactsPermission();
    }

    private void resetSearch() {
        // When the field has focus, the text watcher already schedules a search for the empty
        // text, so only the unfocused case searches here.
        if (!searchEdit.hasFocus())
            search("");
    }

    private void search(String searchString) {
        viewModel.search(searchString);
    }

    private void showErrorDialog(String message) {
        AlertDialog errorDialog = MessageUtils.createAlertDialog(this, message);
        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_ok), (dialog, which) -> {
            dialog.dismiss();
        });
        errorDialog.show();
    }

    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            viewModel.loadContacts();
        } else {
            // Below API 23 there is no runtime request, so if the permission is not held, contacts
            // are never loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 201 is the request code for the contacts permission
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                        201);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 201) {
            // An empty grantResults means the permission dialog was dismissed; only the first
            // entry is checked because a single permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel.loadContacts();
            }
        }
    }

    /**
     * Sends back only the newly picked contacts, not existingContacts, then closes the screen.
     */
    public void returnSelectedContacts() {
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra(selectedListKey, selectedContacts);
        setResult(resultCode, returnIntent);
        finish();
    }

    public void updateSelectedViews() {
        if (selectedContacts != null && selectedContacts.size() > 0) {
            addParticipantButton.setVisibility(View.VISIBLE);
        } else {
            addParticipantButton.setVisibility(View.GONE);
        }

        if (selectedContacts != null && selectedContacts.size() > 0) {
            participantsCount.setVisibility(View.VISIBLE);
            participantsText.setVisibility(View.VISIBLE);
            participantsCount.setText(String.valueOf(selectedContacts.size()));
            selectedItemsView.setVisibility(View.VISIBLE);
            // Scrolls the horizontal strip to the last selected contact so the newest one is
            // visible.
            selectedItemsView.scrollToPosition(selectedContacts != null ? selectedContacts.size() - 1 : 0);
        } else {
            participantsCount.setVisibility(View.GONE);
            participantsText.setVisibility(View.GONE);
            selectedItemsView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getUserStatus(String userId) {
        // Unknown users, and users whose stored status is null, are reported as "offline".
        if (userStatusMap != null && userStatusMap.containsKey(userId) && userStatusMap.get(userId) != null) {
            return userStatusMap.get(userId);
        } else {
            return "offline";
        }
    }

    @Override
    public boolean isSelected(LocalSyncContacts contact) {
        return selectedContacts.contains(contact);
    }

    @Override
    public void onRemoveContact(LocalSyncContacts contact) {
        // Called from the selected-contacts strip; the search list is refreshed too, because its
        // rows read selection state through isSelected.
        selectedContacts.remove(contact);
        searchAdapter.notifyDataSetChanged();
        updateSelectedViews();
        selectedAdapter.setContacts(selectedContacts);
        selectedAdapter.notifyDataSetChanged();
    }

    public void openChat(LocalSyncContacts contact) {
        Intent chatIntent = new Intent(this, ChatActivity.class);
        ArrayList<String> members = new ArrayList<>();
        // The member list holds the contact's id followed by the current user's id, and the
        // contact's id is also passed as the chat context.
        members.add(contact.id);
        members.add(userPrefs.getUserId());
        chatIntent.putExtra("chatDescription", contact.getChatDescription());
        chatIntent.putExtra("context", contact.id);
        chatIntent.putStringArrayListExtra("members", members);
        chatIntent.putExtra("owner", userPrefs.getUserId());
        chatIntent.putExtra("name", contact.name);
        startActivity(chatIntent);
        // Finishing means the back button from the chat skips this search screen.
        finish();
    }

    @Override
    public void onContactClicked(LocalSyncContacts contact) {
        if (editMode) {
            // A tap toggles selection, and adding is refused with an error dialog once
            // canAddParticipant reports the limit is reached; both views are refreshed in every
            // branch.
            if (selectedContacts.contains(contact)) {
                selectedContacts.remove(contact);
            } else if (canAddParticipant(contact)) {
                selectedContacts.add(contact);
            } else {
                showErrorDialog(getString(R.string.corporate_max_participant_to_call, userPrefs.getMaxParticipants()));
            }
            updateSelectedViews();
            searchAdapter.notifyDataSetChanged();
            selectedAdapter.setContacts(selectedContacts);
            selectedAdapter.notifyDataSetChanged();
        } else {
            openChat(contact);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_participant) {
            returnSelectedContacts();
        }
    }

    @Subscribe
    public void onUserStatusInfoReceived(ArrayList<UserStatusInfo> usersInfos) {
        for (UserStatusInfo userStatusInfo : usersInfos) {
            userStatusMap.put(userStatusInfo.getUserId(), userStatusInfo.getStatus());
        }
        if (!isFinishing())
            runOnUiThread(() -> searchAdapter.notifyDataSetChanged());
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Registration failures are logged rather than thrown, so the screen still works
            // without live status updates.
            EventBus.register(getLifecycle(), this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering in onStop pairs with the registration in onStart, so no events are
            // delivered while the screen is not visible.
            EventBus.unregister(this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
