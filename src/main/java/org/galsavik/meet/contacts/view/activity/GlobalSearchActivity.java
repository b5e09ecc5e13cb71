/*
 * Implements a search screen that queries the server once typing pauses and shows three result
 * lists: people, video conference rooms and groups. Each edit in the search field restarts a 300
 * ms Timer. Its task moves to the UI thread and calls performSearch, which rebuilds
 * contactResults, videoConferenceRoomResults and groupResults and notifies their adapters.
 * Favourite contacts and rooms are fetched from onCreate and kept in two lists. The click handlers
 * check these lists to flag a result as a favourite before opening its profile screen. The
 * isContactSearch extra, read before initViews, drops the group list, and an invite button opens a
 * dialog of filtered sharing apps plus one final option.
 */
package org.galsavik.meet.contacts.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

import com.galsavik.rilconferences.R;

import app.common.core.search.view.adapter.SearchResultAdapter;
import app.common.core.contacts.view.listener.ContactListener;
import app.common.core.contacts.view.listener.GroupListener;
import app.common.core.contacts.view.listener.SelectableListener;
import app.common.core.contacts.view.listener.VideoConferenceListener;
import app.common.core.contacts.list.adapter.GroupAdapter;
import app.common.core.contacts.list.adapter.VideoConferenceAdapter;
import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.UserPreferences;
import app.main.core.network.AnalyticsTracker;
import app.main.core.network.NetworkUtility;
import extra.errors.handling.http.KeyboardUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.galsavik.meet.chat.view.activity.ChatActivity;
import org.galsavik.meet.common.utilities.HelperUtility;
import org.galsavik.meet.conference.model.ShareOption;
import org.galsavik.meet.contacts.model.GroupListModel;
import org.galsavik.meet.contacts.model.LocalSyncContacts;
import org.galsavik.meet.contacts.model.VideoConferenceRoomModel;
import org.galsavik.meet.dashboard.view.activity.model.ContactItem;
import org.galsavik.meet.dashboard.view.activity.model.FavouritesResponse;
import org.galsavik.meet.dashboard.view.activity.model.GroupItem;
import org.galsavik.meet.dashboard.view.activity.model.SearchContact;
import org.galsavik.meet.dashboard.view.activity.model.SearchResponse;
import org.galsavik.meet.dashboard.view.activity.model.VideoRoomItem;
import org.galsavik.meet.profile.view.activity.ContactProfileDetailsActivity;

/**
 * Acts as the listener for its own adapters: SearchResultAdapter gets it for onContactClick,
 * GroupAdapter for onGroupClick, and VideoConferenceAdapter in its three listener arguments,
 * matching the VideoConferenceListener method onVideoConferenceClick. Its own onClick handles the
 * back, clear and invite views.
 */
public class GlobalSearchActivity extends AppCompatActivity implements View.OnClickListener, SearchResultAdapter.OnContactClickListener, SelectableListener, ContactListener, VideoConferenceListener, GroupListener {

    private EditText searchEdit;
    private LinearLayout noResultLayout;
    private RecyclerView searchRecyclerView;
    private SearchResultAdapter searchAdapter;
    private RecyclerView videoConferenceRecyclerView;
    private VideoConferenceAdapter videoConferenceAdapter;
    private RecyclerView groupRecyclerView;
    private GroupAdapter groupAdapter;
    private ImageView clearSearchButton;
    private TextView invitePersonView;
    private TextView noResultText;
    /**
     * Null until the first text change. Each change cancels the previous Timer and stores a new
     * one, so only the latest pending search task survives, and onDestroy cancels whatever is
     * left.
     */
    private Timer searchTimer = null;
    private UserPreferences userPrefs;
    /**
     * Backs the people list. It is passed to SearchResultAdapter in initViews, then replaced by a
     * fresh list on each successful search and handed over again through setItems.
     */
    ArrayList<SearchContact> contactResults = new ArrayList<>();
    private FavouritesResponse favouritesModel;
    /**
     * Filled only by loadFavourites. The click handlers compare results against this list and
     * favouriteContacts with contains and indexOf, so they rely on the model classes' equals.
     */
    private ArrayList<VideoConferenceRoomModel> favouriteVideoConferenceRooms = new ArrayList<>();
    private ArrayList<LocalSyncContacts> favouriteContacts = new ArrayList<>();
    /**
     * Read from the isContactSearch extra in onCreate before initViews. When true, no GroupAdapter
     * is created, the group list is hidden, and search responses skip their groups.
     */
    private boolean isContactSearch = false;
    /**
     * Cleared on every successful search, then filled from the response's video rooms only when
     * video conferencing is enabled in the preferences.
     */
    private ArrayList<VideoConferenceRoomModel> videoConferenceRoomResults = new ArrayList<>();
    private ArrayList<GroupListModel> groupResults = new ArrayList<>();

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs on every edit. Non-empty text shows the clear button. Empty text hides it
        // (INVISIBLE keeps its space), hides the no-result message and empties the people list at
        // once rather than waiting for the timer. Either way a new search is scheduled, so
        // clearing the field still runs a search with an empty query 300 ms later.
        @Override
        public void afterTextChanged(Editable editable) {

            if (editable.length() > 0) {
                clearSearchButton.setVisibility(View.VISIBLE);
            } else {
                clearSearchButton.setVisibility(View.INVISIBLE);
                noResultLayout.setVisibility(View.GONE);
                contactResults.clear();
                searchAdapter.notifyDataSetChanged();
            }

            // Cancelling the previous timer drops its pending task. Example: typing a, then b
            // within 300 ms, cancels the task scheduled after a, so a single search runs 300 ms
            // after b, with ab.
            if (searchTimer != null) {
                searchTimer.cancel();
            }
            searchTimer = new Timer();

            // Debounce: search only after typing has paused
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the Timer's own background thread, so the work is posted
                    // to the UI thread before any view is touched. The text is read and trimmed
                    // when the task fires, not when it was scheduled.
                    runOnUiThread(() -> search(searchEdit.getText().toString().trim()));
                }
            }, 300);
        }
    };

    /**
     * Sends searchText to NetworkUtility.searchContacts with an empty first argument and rebuilds
     * every result list from the single SearchResponse. Only search calls it.
     */
    @SuppressLint("CheckResult")
    private void performSearch(String searchText) {
        // subscribeOn(Schedulers.io()) runs the request on an IO thread, and the final observeOn
        // delivers onSuccess and onError on the main thread, which they need because they update
        // views.
        NetworkUtility.getInstance(GlobalSearchActivity.this).searchContacts("", searchText).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<SearchResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(SearchResponse searchResponse) {
                        if (searchResponse != null) {
                            try {
                                noResultLayout.setVisibility(View.GONE);
                                searchRecyclerView.setVisibility(View.VISIBLE);
                                contactResults = new ArrayList<>();

                                // Server contacts are kept unless their email equals the user's
                                // stored email, which keeps the user out of their own results.
                                if (searchResponse.getContacts() != null && searchResponse.getContacts().size() > 0) {
                                    contactResults.clear();
                                    for (SearchContact searchContact : searchResponse.getContacts()) {
                                        if (!searchContact.getEmail().equals(userPrefs.getEmailId())) {
                                            contactResults.add(searchContact);
                                        }
                                    }
                                }
                                // People entries are converted to SearchContact objects and
                                // appended after the contacts. Any person with an empty email is
                                // skipped.
                                if (searchResponse.getPeople() != null && searchResponse.getPeople().size() > 0) {
                                    for (ContactItem contactItem : searchResponse.getPeople()) {
                                        if (!TextUtils.isEmpty(contactItem.getEmail())) {
                                            SearchContact searchContact = new SearchContact(contactItem.getId(), contactItem.getCountryCode(), contactItem.getMobile(), contactItem.getEmail(), contactItem.getImageUrl(), contactItem.getLastName(), contactItem.getFirstName());
                                            // Self-exclusion depends on which identifiers are
                                            // stored. With both phone and email set, a person is
                                            // dropped if either one matches. With only a phone,
                                            // only the mobile is compared; otherwise only the
                                            // email. Example: phone stored, email empty, and the
                                            // person's mobile equals it, so the person is dropped
                                            // whatever their email is.
                                            if (!TextUtils.isEmpty(userPrefs.getPhoneNumber()) && !TextUtils.isEmpty(userPrefs.getEmailId())) {
                                                if (!TextUtils.equals(searchContact.getMobile(), userPrefs.getPhoneNumber()) && !searchContact.getEmail().equals(userPrefs.getEmailId())) {
                                                    contactResults.add(searchContact);
                                                }
                                            } else if (!TextUtils.isEmpty(userPrefs.getPhoneNumber()) && TextUtils.isEmpty(userPrefs.getEmailId())) {
                                                if (!TextUtils.equals(searchContact.getMobile(), userPrefs.getPhoneNumber())) {
                                                    contactResults.add(searchContact);
                                                }
                                            } else if (!searchContact.getEmail().equals(userPrefs.getEmailId())) {
                                                contactResults.add(searchContact);
                                            }

                                        }
                                    }
                                }

                                // setItems comes before notifyDataSetChanged so the adapter
                                // refreshes against the new list object.
                                searchAdapter.setItems(contactResults);
                                searchAdapter.notifyDataSetChanged();

                                videoConferenceRoomResults.clear();


                                // When video conferencing is disabled, the room adapter is not
                                // notified and the room count stays zero for the no-result check
                                // below.
                                if (userPrefs.isVideoConferenceEnabled()) {
                                    if (searchResponse.getVideoRooms().size() > 0) {
                                        for (VideoRoomItem roomItem : searchResponse.getVideoRooms()) {
                                            VideoConferenceRoomModel model = new VideoConferenceRoomModel();
                                            model.setRoomName(roomItem.getTitle());
                                            model.setOwnerId(roomItem.getOwnerId());
                                            model.setId(roomItem.getId());
                                            model.setLink(roomItem.getLink());
                                            model.setPassword(roomItem.getPassword());
                                            videoConferenceRoomResults.add(model);
                                        }
                                    }
                                    videoConferenceAdapter.setItems(videoConferenceRoomResults);
                                    videoConferenceAdapter.notifyDataSetChanged();
                                }


                                // groupAdapter is created only when isContactSearch is false (see
                                // initViews), so this guard also keeps a null adapter from being
                                // used. In contact search groupResults stays empty.
                                if (!isContactSearch) {
                                    groupResults.clear();
                                    if (searchResponse.getGroups().size() > 0) {
                                        for (GroupItem groupItem : searchResponse.getGroups()) {
                                            GroupListModel model = new GroupListModel();
                                            model.setId(groupItem.getId());
                                            model.setName(groupItem.getName());
                                            model.setOwner(groupItem.getOwner());
                                            model.setOwnerPhone(groupItem.getOwnerPhone());
                                            model.setContext(groupItem.getContext());
                                            model.setOwnerName(groupItem.getOwnerName());
                                            model.setDescription(groupItem.getDescription());
                                            model.setPhoto(groupItem.getPhoto());
                                            model.setMembers(groupItem.getMembers());
                                            groupResults.add(model);
                                        }
                                    }
                                    groupAdapter.setItems(groupResults);
                                    groupAdapter.notifyDataSetChanged();
                                }

                                // The no-result message needs all three lists empty and the field
                                // still non-empty when the response arrives, so a response landing
                                // after the user cleared the field shows nothing. The message is
                                // formatted with the field's current text, not with searchText.
                                if (contactResults.size() == 0 && videoConferenceRoomResults.size() == 0 && groupResults.size() == 0) {
                                    if (searchEdit.getText().toString().length() > 0) {
                                        noResultLayout.setVisibility(View.VISIBLE);
                                        noResultText.setText(getString(R.string.no_result_search, searchEdit.getText().toString()));
                                    }
                                }


                            } catch (Exception ex) {
                                // Any exception while building the lists is printed, and the lists
                                // keep whatever they held at that point.
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Failures are not passed to handleError. While the field has text, they show
                    // the same no-result message as an empty result.
                    @Override
                    public void onError(Throwable e) {
                        if (searchEdit.getText().toString().length() > 0) {
                            noResultLayout.setVisibility(View.VISIBLE);
                            noResultText.setText(getString(R.string.no_result_search, searchEdit.getText().toString()));
                        }
                    }
                });
    }

    /**
     * Called only from loadFavourites' onError.
     */
    private void handleError(Throwable ex) {
        // For HttpException errors, the value of code() is matched against HTTP status codes. 403 goes to
        // ErrorHandler, 503 and 502 are ignored, and any other code is logged. Throwables of other
        // types are ignored.
        if (ex instanceof HttpException) {
            HttpException exception = (HttpException) ex;
            switch (exception.code()) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                    KeyboardUtils.handleForbidden(this, userPrefs, ex);
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    break;
                default:
                    AppLogger.e("GlobalSearchActivity", "Error Code " + exception.code());
                    AppLogger.e("GlobalSearchActivity", "Error " + exception.message());
                    break;
            }
        }
    }

    /**
     * Must run after onCreate has set userPrefs and isContactSearch: the room adapter receives
     * userPrefs, and the group adapter exists only when isContactSearch is false. Each
     * RecyclerView gets its own LinearLayoutManager because a layout manager can be attached to
     * only one RecyclerView at a time. The adapters are built on the same list objects that the
     * search code later fills.
     */
    @SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
    private void initViews() {
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        searchEdit = findViewById(R.id.searchEdit);
        clearSearchButton = findViewById(R.id.search_contact_clear);
        invitePersonView = findViewById(R.id.invite_person);
        noResultText = findViewById(R.id.no_result_text);
        clearSearchButton.setOnClickListener(this);
        noResultLayout = findViewById(R.id.no_result_text_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        searchRecyclerView = findViewById(R.id.recyclerView_search);
        searchRecyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager video_conference_layoutManager = new LinearLayoutManager(this);
        video_conference_layoutManager.setOrientation(RecyclerView.VERTICAL);
        videoConferenceRecyclerView = findViewById(R.id.recyclerview_vc);
        videoConferenceRecyclerView.setLayoutManager(video_conference_layoutManager);

        LinearLayoutManager group_layoutManager = new LinearLayoutManager(this);
        group_layoutManager.setOrientation(RecyclerView.VERTICAL);
        groupRecyclerView = findViewById(R.id.recyclerview_group);
        groupRecyclerView.setLayoutManager(group_layoutManager);
        if (!isContactSearch) {
            groupAdapter = new GroupAdapter(this, groupResults, this);
            groupRecyclerView.setAdapter(groupAdapter);
        } else {
            groupRecyclerView.setVisibility(View.GONE);
        }
        invitePersonView.setOnClickListener(this);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.requestFocus();
        searchAdapter = new SearchResultAdapter(this, contactResults, this);
        searchRecyclerView.setAdapter(searchAdapter);


        // The activity fills all three listener arguments of the room adapter.
        videoConferenceAdapter = new VideoConferenceAdapter(this, videoConferenceRoomResults, this, this, this, userPrefs, false);
        videoConferenceRecyclerView.setAdapter(videoConferenceAdapter);
    }

    /**
     * Only the debounce timer calls this, and it forwards straight to performSearch.
     */
    private void search(String searchText) {
        performSearch(searchText);
    }

    /**
     * Builds a dialog from the apps that handle a plain-text ACTION_SEND. It keeps only those
     * whose package name contains one of the listed fragments or the default SMS package, then
     * appends a final option labelled copy_url.
     */
    private void showInviteDialog() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = getPackageManager();
        // appList and resolved come from two identical queries, so they start with the same
        // entries in the same order. appList is walked by index while non-matching entries are
        // removed from resolved, which leaves resolved aligned with options.
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
        final Intent resultIntent = intent;

        List<ShareOption> options = new ArrayList<ShareOption>();

        List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(resultIntent, 0);
        // Number of entries removed so far, keeps indexes into "resolved" aligned
        int sl = 0;
        final ArrayAdapter<ShareOption> adapter;
        if (!resolved.isEmpty()) {
            for (int i = 0; i < appList.size(); i++) {
                String packageName = appList.get(i).activityInfo.packageName;
                // getDefaultSmsPackage can return null, hence the null check before contains.
                String sms = Telephony.Sms.getDefaultSmsPackage(this);
                // Matching uses contains, so any package whose name includes one of the fragments
                // matches, not only exact names.
                if (packageName.contains("com.facebook.orca") ||
                        packageName.contains("com.google.android.apps.messaging") ||
                        packageName.contains("com.google.android.gm") ||
                        packageName.contains("com.microsoft.office.outlook") ||
                        packageName.contains("com.twitter.android") ||
                        packageName.contains("com.whatsapp") ||
                        packageName.contains("com.google.android.apps.plus") ||
                        packageName.contains("com.google.android.talk") ||
                        packageName.contains("com.slack") ||
                        packageName.contains("com.facebook.katana") ||
                        packageName.contains("com.yahoo.mobile") ||
                        packageName.contains("com.skype.raider") ||
                        packageName.contains("com.android.mms") ||
                        packageName.contains("com.linkedin.android") ||
                        (sms != null && packageName.contains(sms))) {

                    final Intent shareIntent = new Intent();
                    shareIntent.setComponent(new ComponentName(packageName, appList.get(i).activityInfo.name));
                    shareIntent.putExtra("AppName", appList.get(i).loadLabel(pm).toString());
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage(packageName);
                    // The label and icon come from the ResolveInfo, and the option is added at the
                    // same position its ResolveInfo keeps in resolved.
                    options.add(new ShareOption(appList.get(i).loadLabel(pm).toString(), appList.get(i).loadIcon(pm)));
                } else {
                    // i - sl maps appList index i to its place in resolved after sl earlier
                    // removals. Example: appList A, B, C, D with only A and D matching. i=1
                    // removes index 1 (B), sl=1; i=2 removes index 2-1=1 (C), sl=2; resolved ends
                    // as A, D. The sl == 0 branch is the same formula with sl=0.
                    if (sl == 0) {
                        resolved.remove(i);
                        sl = 1;
                    } else {
                        resolved.remove(i - sl);
                        sl++;

                    }
                }
            }
            // Appended last, so in this branch it is always the final row. With A and D matching,
            // options become A, D, copy_url, and this row has index 2.
            options.add(new ShareOption(getString(R.string.copy_url),getResources().getDrawable(R.drawable.copy05)));
            // Two blank ResolveInfo entries pad resolved past the app rows. A blank entry has no
            // activityInfo, so the click handler's null check skips launching for it.
            ResolveInfo resolveInfo = new ResolveInfo();
            resolved.add(resolveInfo);
            resolved.add(resolveInfo);
            // Each row shows the option's label at text size 15 (sp for setTextSize(float)), with
            // the icon redrawn as a square bitmap to its left.
            adapter = new ArrayAdapter<ShareOption>(this, android.R.layout.select_dialog_item, android.R.id.text1,
                    options) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    //Use super class to create the View
                    View v = super.getView(position, convertView, parent);
                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
                    tv.setText(options.get(position).label);
                    tv.setTextSize(15);

                    //Put the image on the TextView
                    Drawable drawable = options.get(position).icon;


                    // The icon is drawn into a bitmap at its intrinsic size, then scaled to
                    // dimenVal by dimenVal pixels, so every row's icon ends up the same square
                    // size whatever the source drawable.
                    Bitmap drawableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(drawableBitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    float density = getResources().getDisplayMetrics().density;
                    // Converts 45 dp to pixels, rounding to the nearest whole pixel. Example:
                    // density 2.0 gives 45*2+0.5 = 90.5, cast to 90 px. The padding below gives
                    // 5*2+0.5 = 10.5, cast to 10 px.
                    int dimenVal = (int) (45 * density + 0.5f);
                    Bitmap scaledDrawableBitmap = Bitmap.createScaledBitmap(drawableBitmap, dimenVal, dimenVal, true);
                    Drawable myDrawable = new BitmapDrawable(getResources(), scaledDrawableBitmap);

                    tv.setCompoundDrawablesWithIntrinsicBounds(myDrawable, null, null, null);


                    tv.setCompoundDrawablePadding((int) (5 * density + 0.5f));


                    return v;
                }
            };
        } else
            adapter = null;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.invite));
        // cancelIndex becomes the option count, so finalCancelIndex - 1 is the last row. The
        // default of 5 only stands when the send query resolved no app and the adapter is null.
        int cancelIndex = 5;
        if (adapter != null) {
            cancelIndex = adapter.getCount();
        }
        // The invite text is the invite_unregister_contacts_msg string, a space, the app name and
        // a fixed sign-off. Both the last row and the app rows use it.
        String text = getString(R.string.invite_unregister_contacts_msg) + " " + getString(R.string.app_name) + "\n\n Thanks,\n Example Team";
        final int finalCancelIndex = cancelIndex;
        builder.setAdapter(adapter, (dialog, which) -> {
            // The last row passes the text to HelperUtility.sendInvite instead of launching an
            // app.
            if (which == finalCancelIndex - 1) {
                HelperUtility.sendInvite(this, text);
            } else {
                // which indexes resolved directly. This works because resolved was trimmed to the
                // matching apps in the order of options.
                ResolveInfo info = resolved.get(which);
                resultIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_invite));
                resultIntent.putExtra(Intent.EXTRA_TEXT, text);
                // resultIntent is the intent used for the queries, now given subject and text
                // extras. It is launched, restricted to the chosen package, only when some
                // activity resolves it and the chosen entry carries activityInfo.
                if (resultIntent.resolveActivity(getPackageManager()) != null) {
                    if (info != null && info.activityInfo != null) {
                        resultIntent.setPackage(info.activityInfo.packageName);
                        startActivity(resultIntent);
                    }
                }
            }
        });
        builder.create().show();


    }


    /**
     * Opens ChatActivity for the group and finishes this screen. The members extra lists ids with
     * the owner first, then each member in order, and groupUsersData holds matching id, name and
     * phone entries at the same positions. Example: owner o with members m1 and m2 gives members
     * o, m1, m2.
     */
    @Override
    public void onGroupClick(GroupListModel group) {
        Intent chatIntent = new Intent(this, ChatActivity.class);
        chatIntent.putExtra("owner", group.getOwner());
        chatIntent.putExtra("context", group.getContext());
        chatIntent.putExtra("name", group.getName());
        chatIntent.putExtra("chatDescription", "");
        chatIntent.putExtra("group_model", group);
        ArrayList<String> membersList = new ArrayList<>();
        ArrayList<LocalSyncContacts> membersDetails = new ArrayList<>();
        membersList.add(group.getOwner());
        membersDetails.add(new LocalSyncContacts(group.getOwner(), group.getOwnerName(), group.getOwnerPhone()));
        for (LocalSyncContacts localSyncContacts : group.getMembers()) {
            membersList.add(localSyncContacts.id);
            membersDetails.add(new LocalSyncContacts(localSyncContacts.id, localSyncContacts.name, localSyncContacts.phone));
        }

        chatIntent.putStringArrayListExtra("members", membersList);
        chatIntent.putExtra("groupUsersData", membersDetails);
        startActivity(chatIntent);
        finish();
    }

    /**
     * Maps the SearchContact into a LocalSyncContacts for ContactProfileDetailsActivity. The name
     * is the first name, or the last name when the first is empty, and the phone is set only when
     * the mobile is non-empty.
     */
    @Override
    public void onContactClick(SearchContact contact) {
        AnalyticsTracker.getInstance().trackEvent("Home", "Search Result", "Search Result Clicked", "", "app_event", "", "");
        Intent intent = new Intent(this, ContactProfileDetailsActivity.class);
        LocalSyncContacts contactDetails = new LocalSyncContacts();
        contactDetails.setId(contact.getId());
        if (!TextUtils.isEmpty(contact.getMobile()))
            contactDetails.setPhone(contact.getMobile());
        contactDetails.setEmail(contact.getEmail());
        contactDetails.setName(!TextUtils.isEmpty(contact.getFirstName()) ? contact.getFirstName() : contact.getLastName());
        contactDetails.setImageUrl(contact.getImageUrl());
        // Favourite status comes from favouriteContacts via LocalSyncContacts equality, and the id
        // is read from the matching stored favourite and copied onto the new object. Favourites
        // load asynchronously from onCreate, so a tap before that response arrives finds no match
        // and opens the profile without the favourite flag.
        if (isFavourite(contactDetails)) {
            intent.putExtra("isFavourite", true);
            String favouriteId = favouriteContacts.get(favouriteContacts.indexOf(contactDetails)).getFavouriteId();
            AppLogger.log("GlobalSearchActivity", "Fav Id " + favouriteId);
            contactDetails.setFavouriteId(favouriteId);
        }
        intent.putExtra("isVC", false);
        intent.putExtra("userModel", contactDetails);
        startActivity(intent);
    }

    /**
     * Fetches the favourites on a new thread and delivers them on the main thread; onCreate is the
     * only caller shown. onNext replaces the room and contact favourites only for the parts the
     * response includes: a null getVideoRooms or getContacts leaves that list as it was.
     */
    public void loadFavourites() {
        NetworkUtility.getInstance(this).getFavourites("")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FavouritesResponse>() {
                    @Override
                    public void onComplete() {
                        AppLogger.log("/////onComplete", "onComplete");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        AppLogger.log("/////onSubscribe", "onSubscribe");

                    }

                    // Failures are logged and passed to handleError, and both favourite lists stay
                    // unchanged.
                    @Override
                    public void onError(Throwable e) {
                        AppLogger.log("/////onError", "onError");
                        AppLogger.log("GlobalSearchActivity", "get all favourite exception");
                        handleError(e);

                    }

                    @Override
                    public void onNext(FavouritesResponse t) {
                        try {
                            favouritesModel = t;
                            if (t.getVideoRooms() != null) {
                                if (favouriteVideoConferenceRooms.size() > 0) {
                                    favouriteVideoConferenceRooms.clear();
                                }
                                favouriteVideoConferenceRooms.addAll(t.getVideoRooms());
                                if (favouriteVideoConferenceRooms.size() > 0) {
                                    // Rooms are sorted by lowercased room name, so case does not
                                    // affect the order. Example: Beta, alpha becomes alpha, Beta.
                                    Collections.sort(favouriteVideoConferenceRooms, (first, second) -> first.getRoomName().toLowerCase().compareTo(second.getRoomName().toLowerCase()));
                                }
                            }
                            if (t.getContacts() != null) {
                                if (favouriteContacts.size() > 0) {
                                    favouriteContacts.clear();
                                }
                                favouriteContacts.addAll(t.getContacts());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Search results are never selectable, and the two selection callbacks below do nothing.
     */
    @Override
    public boolean isSelectable(Object item) {
        return false;
    }

    /**
     * Contacts are checked against favouriteContacts. Every other item is cast to
     * VideoConferenceRoomModel and checked against favouriteVideoConferenceRooms. Both checks use
     * contains, so they depend on the model's equals.
     */
    public boolean isFavourite(Object item) {
        if (item instanceof LocalSyncContacts) {
            LocalSyncContacts contact = (LocalSyncContacts) item;
            if (favouriteContacts != null) {
                return favouriteContacts.contains(contact);
            }
        } else {
            VideoConferenceRoomModel thread = (VideoConferenceRoomModel) item;
            if (favouriteVideoConferenceRooms != null) {
                return favouriteVideoConferenceRooms.contains(thread);
            }
        }
        return false;
    }

    @Override
    public void onContactSelected(LocalSyncContacts contact) {

    }

    @Override
    public void onSelectionChanged(boolean selectionStarted) {

    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Back finishes the screen, invite opens showInviteDialog, and
        // clear empties the field, which sends it through the text watcher's empty-text path and
        // schedules a new search.
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.invite_person:
                showInviteDialog();
                break;
            case R.id.search_contact_clear:
                searchEdit.getText().clear();
                break;
        }
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and userPrefs and
     * isContactSearch must be set before initViews builds the adapters. Phones are locked to
     * portrait, while the isTablet resource leaves tablets free to rotate.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        userPrefs = new UserPreferences(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isContactSearch = bundle.getBoolean("isContactSearch", false);
        }
        loadFavourites();
        AnalyticsTracker.getInstance().trackScreen("Search Contact");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still waiting for its 300 ms would run on a closed screen.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    /**
     * Opens the room's profile screen. For rooms the favourite id is the matched favourite entry's
     * getId value, whereas contacts read getFavouriteId. setFavouriteId changes the room object
     * that was passed in.
     */
    @Override
    public void onVideoConferenceClick(boolean isSelectable, Object room, boolean isStarted) {
        VideoConferenceRoomModel videoConferenceRoomModel = (VideoConferenceRoomModel) room;
        Intent contactIntent = new Intent(this, ContactProfileDetailsActivity.class);
        if (isFavourite(videoConferenceRoomModel)) {
            contactIntent.putExtra("isFavourite", true);
            String favouriteId = favouriteVideoConferenceRooms.get(favouriteVideoConferenceRooms.indexOf(videoConferenceRoomModel)).getId();
            AppLogger.log("GlobalSearchActivity", "Fav Id " + favouriteId);
            videoConferenceRoomModel.setFavouriteId(favouriteId);
        }
        contactIntent.putExtra("VcRoom", videoConferenceRoomModel);
        contactIntent.putExtra("isVC", true);
        startActivity(contactIntent);
    }


}
