/*
 * Lets the user pick meeting participants from a directory tab and a groups tab, holds the picks
 * in two lists, and returns both lists to the caller as the activity result. The lists arrive in
 * the launching intent and go back under the same extra keys through returnSelection. Every toggle
 * or removal ends in updateViews and a rebuilt adapter list, with invitees ahead of otherContacts.
 * The selection size is capped by counting distinct user ids, where a group adds all of its member
 * ids. Typing in the search box is debounced and sent to whichever tab is selected.
 */
package org.galsavik.meet.schedule.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galsavik.rilconferences.R;

import app.core.common.participants.view.adapter.ParticipantsAdapter;
import app.core.common.schedule.view.fragment.DirectoryFragment;
import app.core.common.schedule.view.fragment.GroupsFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.core.features.auth.ui.activity.AppBaseActivity;
import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.UserPreferences;
import app.main.core.common.ui.MessageUtils;
import org.galsavik.meet.schedule.model.Participants;

public class InviteMeetingActivity extends AppBaseActivity implements View.OnClickListener, ParticipantsAdapter.ParticipantListener {

    private FragmentManager fragmentManager;
    public DirectoryFragment directoryFragment;
    private GroupsFragment groupsFragment;
    private Button addParticipantButton;
    private TextView participantsText;
    private TextView participantsCountText;
    private RecyclerView selectedItemsRecycler;
    public ParticipantsAdapter adapter;
    private Fragment currentFragment;
    private UserPreferences prefs;
    private TextView headerText;
    EditText searchEdit;
    private BottomNavigationView bottomNavigation;
    /**
     * Both lists are replaced in onCreate by the lists from the launching intent, so these empty
     * starting lists only matter before onCreate.
     */
    public ArrayList<Participants> invitees = new ArrayList<>();
    public ArrayList<Participants> otherContacts = new ArrayList<>();
    private Timer searchTimer;
    /**
     * Passed to setResult in returnSelection. The field is static and mutable, so every instance
     * shares it.
     */
    public static int resultCode = 1;
    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_for_meeting;
    }
    /**
     * The extra keys match the ones onCreate reads, so the caller can feed a returned selection
     * straight back in.
     */
    public void returnSelection(){
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("invitees_list",invitees);
        intent.putParcelableArrayListExtra("other_contacts",otherContacts);
        setResult(resultCode,intent);
        finish();
    }
    public void updateViews() {
        // A null list and an empty list count the same. The button and the selection strip show
        // only when at least one list has an entry.
        if ((invitees == null || invitees.size() <= 0) && (otherContacts == null || otherContacts.size() <= 0)) {
            addParticipantButton.setVisibility(View.GONE);
        } else {
            addParticipantButton.setVisibility(View.VISIBLE);
        }

        if ((invitees == null || invitees.size() <= 0) && (otherContacts == null || otherContacts.size() <= 0)) {
            participantsCountText.setVisibility(View.GONE);
            participantsText.setVisibility(View.GONE);
            selectedItemsRecycler.setVisibility(View.GONE);
        } else {
            participantsCountText.setVisibility(View.VISIBLE);
            participantsText.setVisibility(View.VISIBLE);
            // The count is distinct user ids, not chips. For example, groups with members {a,b}
            // and {b,c} show two chips but a count of 3.
            participantsCountText.setText(String.valueOf(getSelectedCount()));
            selectedItemsRecycler.setVisibility(View.VISIBLE);
            int inviteeCount = 0, otherContactCount = 0;

            if (invitees != null) {
                inviteeCount = invitees.size();
            }
            if (otherContacts != null) {
                otherContactCount = otherContacts.size();
            }

            // Scrolls to the newest chip. With 2 invitees and 1 other contact, this is position 2.
            int showLastSelection = inviteeCount + otherContactCount - 1;
            selectedItemsRecycler.scrollToPosition(showLastSelection);
        }
    }

    /**
     * Membership depends on Participants.equals, so a different instance that is equal also counts
     * as selected.
     */
    public boolean isSelected(Participants participant) {
        if (invitees.contains(participant) || otherContacts.contains(participant)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * A participant in either list is removed. Otherwise it is added only if the distinct-id cap
     * still allows it.
     */
    public void toggleParticipant(Participants participant) {

        if (invitees.contains(participant)) {
            //already selected so remove it
            invitees.remove(participant);
        } else if (otherContacts.contains(participant)) {
            otherContacts.remove(participant);
        } else {
            //not selected, but check if we can add
            if (canSelectMore(participant)) {
                // New picks always go into invitees, never into otherContacts.
                invitees.add(participant);
            } else {
                showMessageDialog(getString(R.string.corporate_max_participant_to_call,prefs.getMaxParticipants()));
            }
        }

        updateViews();

        // The adapter gets a fresh combined list, so later edits to invitees or otherContacts do
        // not reach it until the next rebuild.
        ArrayList<Participants> participants = new ArrayList<>();
        participants.addAll(invitees);
        participants.addAll(otherContacts);

        adapter.setParticipants(participants);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // searchEdit also registers this listener, but its clicks match no branch and do nothing.
        if (view.getId() == R.id.add_participant) {
            returnSelection();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!getResources().getBoolean(R.bool.isTablet)) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        fragmentManager = getSupportFragmentManager();
        prefs = new UserPreferences(this);
        // These extras may be absent, and initViews then passes the results to addAll.
        invitees = getIntent().getParcelableArrayListExtra("invitees_list");
        otherContacts = getIntent().getParcelableArrayListExtra("other_contacts");
        if (otherContacts!=null && otherContacts.size()>0){
            int invitedSize = otherContacts.size();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a debounced search that is still pending, so it cannot run after the activity is
        // destroyed.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    // =============================== private methods ==========================================
    // hint for the search field, based on the selected tab
    final String getSearchHint() {
        // Reads the selected bottom tab. Any other id falls back to the generic hint.
        if (bottomNavigation.getSelectedItemId() == R.id.ic_bottombar_directory) {
            return getResources().getString(R.string.searh_hint_direcory);
        } else if (bottomNavigation.getSelectedItemId() == R.id.ic_bottombar_groups) {
            return getResources().getString(R.string.searh_hint_groups);
        }
        return getResources().getString(R.string.searh_hint_generic);
    }

    /**
     * Because canSelectMore tests with <, the extra 1 lets the distinct-id count reach exactly the
     * stored maximum.
     */
    private int getMaxParticipants() {
        return prefs.getMaxParticipants() + 1;
    }

    //this will return the current fragment search query
    final String getCurrentQuery() {
        // Returns an empty string when neither known tab is selected.
        if (bottomNavigation.getSelectedItemId() == R.id.ic_bottombar_directory) {
            return directoryFragment.getQuery();
        } else if (bottomNavigation.getSelectedItemId() == R.id.ic_bottombar_groups) {
            return groupsFragment.getQuery();
        }
        return "";
    }

    //returns how many participants we currently have selected
    private int getSelectedCount() {
        return collectSelectedKeys().size();
    }

    /**
     * The HashSet removes duplicates, so a person who is picked directly and also belongs to a
     * picked group counts once.
     */
    private Set<String> collectSelectedKeys() {

        Set<String> keys = new HashSet<>();

        for (Participants member : invitees) {
            // Only "JMB" entries add their own userId. Every other invitee type adds its
            // memberIds. Entries in otherContacts always add userId, whatever their type.
            if (member.type.equals("JMB")) {
                keys.add(member.userId);
            } else {
                keys.addAll(member.memberIds);
            }
        }

        for (Participants member : otherContacts) {
            keys.add(member.userId);
        }

        return keys;
    }

    //based on the current selections + the newly added participants,
    // decides if we allow more ppl to be selected
    private boolean canSelectMore(Participants participant) {
        // This works on a fresh set, so the check never changes the selection. Example: with a
        // stored max of 5 the limit is 6. If 4 ids are selected and a group adds 2 new ids, 6 < 6
        // is false and the pick is refused.
        Set<String> keys = collectSelectedKeys();

        //add the current member to the set
        if (participant.type.equals("JMB")) {
            keys.add(participant.userId);
        } else {
            keys.addAll(participant.memberIds);
        }

        return keys.size() < getMaxParticipants();
    }


    //region UI initialization

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)  {
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        addParticipantButton = findViewById(R.id.add_participant);
        addParticipantButton.setOnClickListener(this);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(bottomNavListener);
        participantsText = findViewById(R.id.participantsText);
        participantsCountText = findViewById(R.id.participantsCount);

        headerText = findViewById(R.id.tv_header);

        searchEdit = findViewById(R.id.searchEdit);
        searchEdit.clearFocus();
        searchEdit.setOnClickListener(this);
        // On ACTION_UP, a touch whose raw x falls within clear_search_width of the field's right
        // edge counts as a tap on the clear icon.
        searchEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    if (event.getRawX() >= (searchEdit.getRight() - getResources().getDimension(R.dimen.clear_search_width))) {
                        searchEdit.setText("");
                        clearSearch();
                    }
                } catch (Exception ex) {
                    AppLogger.e("InviteMeetingActivity","Exception = "+ex);
                }
            }

            // Returning false lets the EditText still handle the touch normally, such as placing
            // the cursor and taking focus.
            return false;
        });
        searchEdit.addTextChangedListener(searchWatcher);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        selectedItemsRecycler = findViewById(R.id.recyclerView_selectedItems);
        selectedItemsRecycler.setLayoutManager(llm);

        adapter = new ParticipantsAdapter(this);

        // The initial strip shows the selections passed in through the intent.
        ArrayList<Participants> participants = new ArrayList<>();
        participants.addAll(invitees);
        participants.addAll(otherContacts);
        adapter.setParticipants(participants);
        selectedItemsRecycler.setAdapter(adapter);

        directoryFragment = new DirectoryFragment();

        groupsFragment = new GroupsFragment();
        // Both fragments stay in rootLayout and are swapped by hide and show. Groups starts
        // hidden, so directory is the visible tab, matching currentFragment.
        fragmentManager.beginTransaction().add(R.id.rootLayout, groupsFragment, "schedule_groups").hide(groupsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.rootLayout, directoryFragment, "schedule_directory").commit();

        currentFragment = directoryFragment;

        updateViews();

        // Selecting the tab here fires bottomNavListener, which sets the header text and search
        // hint for the directory tab.
        bottomNavigation.setSelectedItemId(R.id.ic_bottombar_directory);
    }

    private void clearSearch() {
        // When the field has focus, setText("") already schedules a search through searchWatcher.
        // This call covers the case where it does not.
        if (!searchEdit.hasFocus()) {
            search("");
        }
    }
    private void search(String query) {
        // Any other tab id is ignored, so no fragment is searched.
        if (bottomNavigation.getSelectedItemId() == R.id.ic_bottombar_directory) {
            directoryFragment.search(query);
        } else if (bottomNavigation.getSelectedItemId() == R.id.ic_bottombar_groups) {
            groupsFragment.search(query);
        }
    }
    private void showMessageDialog(String message) {
        AlertDialog dialog = MessageUtils.createAlertDialog(this, message);
        // The negative button only dismisses the dialog and causes no other action.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_button_ok), (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.show();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is drawn only while there is text, which matches the touch area the
            // clear check relies on.
            if (s.toString().length() > 0) {
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, R.drawable.ic_clear_search, 0);
            } else {
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
            }
            // Only changes made while the field has focus trigger a search. Each keystroke cancels
            // the pending timer, so the search runs 300 ms after the last change.
            if (searchEdit.hasFocus()) {
                //if the callback is already started and being called, cancel it
                if (searchTimer != null) {
                    searchTimer.cancel();
                }

                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer runs its task on a background thread, so the fragment search
                        // is moved back onto the UI thread.
                        runOnUiThread(() -> search(searchEdit.getText().toString()));
                    }
                }, 300);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returning true lets the tapped tab become selected. Ids not handled here return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener = item -> {
        switch (item.getItemId()) {
            case R.id.ic_bottombar_directory:
                // Inside this listener getSelectedItemId still reports the previous tab, so the
                // fragment swap happens only on a real tab change. Re-tapping the same tab only
                // refreshes the header and hint.
                if (bottomNavigation.getSelectedItemId() != R.id.ic_bottombar_directory) {
                    fragmentManager.beginTransaction().hide(currentFragment).show(directoryFragment).commit();
                    currentFragment = directoryFragment;
                    addParticipantButton.setText(getString(R.string.add_participant));
                }


                headerText.setText(getString(R.string.choose_a_contact_to_schedule_meeting));

                // The delay lets getSearchHint run after the listener returns, when the selected
                // id has been updated to the new tab.
                new Handler().postDelayed(() -> searchEdit.setHint(getSearchHint()), 100);
                return true;
            case R.id.ic_bottombar_groups:
                if (bottomNavigation.getSelectedItemId() != R.id.ic_bottombar_groups) {
                    fragmentManager.beginTransaction().hide(currentFragment).show(groupsFragment).commit();
                    currentFragment = groupsFragment;
                    addParticipantButton.setText(getString(R.string.add_group));
                }

                headerText.setText(getString(R.string.choose_a_group_to_schedule_meeting));

                new Handler().postDelayed(() -> searchEdit.setHint(getSearchHint()), 100);
                return true;
        }

        return false;
    };
    //endregion

    @Override
    public void onParticipantRemoved(Participants participant) {

        // The participant is removed from whichever list holds it.
        if (invitees.contains(participant)){
            invitees.remove(participant);
        }else if (otherContacts.contains(participant)) {
            otherContacts.remove(participant);
            if (otherContacts != null && otherContacts.size()>0){
                int invitedSize = otherContacts.size();
            }
        }

        // "JMB" and "OTHERS" entries refresh the directory tab, and "GROUP" entries refresh the
        // groups tab. Any other type refreshes neither.
        switch (participant.type) {
            case "JMB":
            case "OTHERS":
                directoryFragment.refresh();
                break;

            case "GROUP":
                groupsFragment.refresh();
                break;

            default:
                break;
        }

        updateViews();

        ArrayList<Participants> participants = new ArrayList<>();
        participants.addAll(invitees);
        participants.addAll(otherContacts);
        adapter.setParticipants(participants);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After handling the home button, the item still goes to the superclass, and its return
        // value is used.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
