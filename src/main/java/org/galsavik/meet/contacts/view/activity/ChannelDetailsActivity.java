/*
 * Shows one channel's name, member count and actions, and keeps them in step with changes that
 * come back from menus, dialogs and socket broadcasts. onCreate reads the channel and its members
 * from the launching intent. It binds the clickable views through findAndBindView so taps reach
 * onViewClicked, and asks the favourites view model whether the channel is starred. Menu and
 * dialog helpers report back through onChannelUpdated and updateMembers. These replace the shared
 * group and members fields, refresh the labels and post GroupActionBus events for other screens. A
 * call starts only after permission, connectivity and member-count checks, and
 * onRequestPermissionsResult re-enters initChannelCall once the permissions are granted.
 */
package org.galsavik.meet.contacts.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import com.galsavik.rilconferences.R;

import org.greenrobot.eventbus.Subscribe;
import app.main.core.network.AnalyticsTracker;
import app.main.core.chat.ui.groups.ChannelMenuHolder;
import app.main.core.chat.ui.groups.adapter.listeners.ChannelActionListener;
import app.main.core.chat.ui.groups.adapter.listeners.GroupChangeListener;
import app.main.core.chat.ui.groups.state.GroupsChangeBus;
import app.main.core.contacts.events.GroupAction;
import app.main.core.contacts.events.GroupActionBus;
import app.main.core.contacts.listeners.group.GroupUpdateListener;
import app.main.core.dashboard.ui.home.BaseDashboardActivity;
import app.main.core.contacts.ui.base.CallStateObserver;
import app.main.core.contacts.ui.base.FavouriteAddedObserver;
import app.main.core.contacts.ui.base.FavouritesObserver;
import app.main.core.contacts.ui.base.FavouriteRemovedObserver;
import app.main.core.contacts.ui.base.SwitchCheckListener;
import app.main.core.contacts.ui.dialogs.GroupInviteHelper;
import app.main.core.contacts.ui.dialogs.GroupMemberActions;
import app.main.core.favourites.model.FavouriteRequest;
import app.main.core.menus.GroupMenuHelper;
import app.main.core.network.api.errors.ApiError;
import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.ErrorLogger;
import org.galsavik.meet.common.utilities.HelperUtility;
import app.main.core.common.utils.UserPreferences;
import app.main.core.common.ui.MessageUtils;
import extra.errors.handling.http.KeyboardUtils;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import org.galsavik.meet.authentication.view.activity.DefaultViewModelFactoryProvider;
import org.galsavik.meet.authentication.view.activity.ViewModelStoreProvider;

import java.util.ArrayList;
import java.util.List;

import org.galsavik.meet.common.customview.ProgressAnimDialog;
import org.galsavik.meet.contacts.model.GroupListModel;
import org.galsavik.meet.contacts.model.LocalSyncContacts;
import org.galsavik.meet.favourites.FavouritesViewModel;
import org.galsavik.meet.libraries.events.EventBus;
import org.galsavik.meet.profile.viewmodels.RoomDetailsViewModel;
import org.json.JSONObject;

/**
 * Channel details view. Present channel details and members.
 */

public final class ChannelDetailsActivity extends BaseDashboardActivity implements GroupChangeListener, ChannelActionListener, GroupUpdateListener, DialogInterface.OnCancelListener {
    /**
     * Channel being shown. It is set from the intent in onCreate and replaced by onChannelUpdated.
     * Most handlers read it directly, so it must be set before any view can be clicked.
     */
    public GroupListModel group;
    public ProgressAnimDialog progressDialog;
    /**
     * Read when the video icon is tapped, to choose between removing and adding the favourite
     * entry; this class itself never assigns it.
     */
    public boolean isFavourite;
    public TextView channelName;
    public TextView channelTitle;
    public ImageView videoIcon;
    public TextView inviteMembers;
    public View memberDivider;
    public TextView memberLabel;
    public SwitchCompat unreadSwitch;
    public RelativeLayout unreadMsgCountLayout;
    /**
     * Member list that refreshViews counts. onCreate, onChannelUpdated and updateMembers replace
     * it, using an empty list when the group's members are not an ArrayList.
     */
    public ArrayList<LocalSyncContacts> members = new ArrayList<>();
    public GroupMemberActions memberActions = new GroupMemberActions();
    public String TAG = "ChannelDetailsActivity";
    /**
     * Created on the first getValue from the store and factory that the two providers give for
     * this activity, then reused for later calls.
     */
    public final Lazy roomDetailsViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(RoomDetailsViewModel.class), new ViewModelStoreProvider(this), new DefaultViewModelFactoryProvider(this));
    /**
     * Same lazy pattern; it is read through getFavouritesViewModel.
     */
    public final Lazy favouritesViewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(FavouritesViewModel.class), new ViewModelStoreProvider(this), new DefaultViewModelFactoryProvider(this));

    /**
     * Receives the updated channel and a status code. It flags the group lists as changed, stores
     * the channel, then acts on the code. Codes 0 and 1 post a GroupActionBus event, and 1 also
     * re-counts members. Code 3 hands the members to updateMembers. Code 4 posts DELETE and closes
     * the screen. Any other code only refreshes the views.
     */
    @Override
    public void onChannelUpdated(GroupListModel channel, int changedStatus) {
        AppLogger.log("onUpdateChanne---->", String.valueOf(changedStatus) + " ----> " + channel.getMembers().size() + "  --> " + channel);
        GroupsChangeBus.getInstance().groupListChange.setValue(true);
        GroupsChangeBus.getInstance().groupsChange.setValue(true);
        this.group = channel;
        // Every change except a deletion refreshes the shown details first
        if (changedStatus != 4) {
            this.refreshViews();
        }
        switch (changedStatus) {
            case 0:
                GroupActionBus.groupEvent.postValue(new GroupActionBus.GroupActionEvent(GroupAction.MODIFY_GROUP_NAME, channel));
                break;
            case 1:
                GroupActionBus.groupEvent.postValue(new GroupActionBus.GroupActionEvent(GroupAction.MODIFY_MEMBERS, channel));
                TextView label = this.memberLabel;
                if (label != null) {
                    // Uses the new channel's count directly, because members still holds the old
                    // list at this point. For example, going from 3 to 5 members, refreshViews
                    // above writes 3 and this line then writes 5.
                    label.setText(this.getString(R.string.format_members, channel.getMembers().size()));
                }

                List<LocalSyncContacts> channelMembers = channel.getMembers();
                // A members list of another List type is replaced by an empty list rather than
                // copied, so members then counts zero.
                ArrayList<LocalSyncContacts> memberList = channelMembers instanceof ArrayList ? (ArrayList<LocalSyncContacts>) channelMembers : null;
                this.members = memberList != null ? memberList : new ArrayList<LocalSyncContacts>();
                break;
            case 3:
                List<LocalSyncContacts> updatedMembers = channel.getMembers();
                ArrayList<LocalSyncContacts> updatedList = updatedMembers instanceof ArrayList ? (ArrayList<LocalSyncContacts>) updatedMembers : null;
                // Members that are not an ArrayList leave status 3 with no further effect.
                if (updatedList != null) {
                    this.updateMembers(updatedList);
                }
                break;
            case 4:
                GroupActionBus.groupEvent.postValue(new GroupActionBus.GroupActionEvent(GroupAction.DELETE, channel));
                Intent data = new Intent();
                data.putExtra("removed", true);
                // Result code 300 with a removed extra tells the launching screen that this
                // channel is gone before finish closes this one.
                this.setResult(300, data);
                this.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Replaces the channel's members with list, posts MODIFY_MEMBERS, mirrors the members into the
     * members field and rewrites the count label. With a null group only the label step runs, and
     * its count argument is then null.
     */
    @Override
    public void updateMembers(ArrayList<LocalSyncContacts> list) {
        GroupListModel currentGroup = this.group;
        if (currentGroup != null) {
            currentGroup.setMembers(list);
        }

        currentGroup = this.group;
        ArrayList<LocalSyncContacts> memberList;
        if (currentGroup != null) {
            GroupActionBus.groupEvent.postValue(new GroupActionBus.GroupActionEvent(GroupAction.MODIFY_MEMBERS, currentGroup));
            List<LocalSyncContacts> groupMembers = currentGroup.getMembers();
            if (groupMembers instanceof ArrayList) {
                memberList = (ArrayList<LocalSyncContacts>) groupMembers;
            } else {
                memberList = null;
            }

            // Falls back to an empty list so that members is never null after this branch.
            if (memberList == null) {
                memberList = new ArrayList<>();
            }

            this.members = memberList;
        }

        TextView label = this.memberLabel;
        if (label != null) {
            Object[] formatArgs = new Object[1];
            // Counts the group's own list rather than the members field, so the label shows the
            // real size even when members fell back to an empty list.
            currentGroup = this.group;
            Integer memberCount;
            if (currentGroup != null) {
                List<LocalSyncContacts> groupMembers = currentGroup.getMembers();
                if (groupMembers != null) {
                    memberCount = groupMembers.size();
                } else {
                    memberCount = null;
                }
            } else {
                memberCount = null;
            }

            formatArgs[0] = memberCount;
            label.setText(this.getString(R.string.format_members, formatArgs));
        }

    }

    /**
     * Starts a group call after three gates: required permissions, an internet connection and at
     * least two members. A missing permission triggers a request with code 1, whose answer arrives
     * in onRequestPermissionsResult. The other two failures show a toast. Nothing happens when
     * group is null.
     */
    public final void initChannelCall() {
        AppLogger.log(TAG, "initChannelCall");
        if (group != null) {

            // The rationale dialog in onRequestPermissionsResult asks again for these same three
            // permissions, and the results there are read in this order.
            String[] permissionArrays = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE};
            if (HelperUtility.hasRequiredPermissions(this)) {
                Boolean isConnected = HelperUtility.isInternetConnected(this);
                if (isConnected.booleanValue()) {
                    // A channel with 1 member gets the validation toast; 2 or more go on to fetch
                    // the room details.
                    if (this.group.getMembers().size() >= 2) {
                        RoomDetailsViewModel roomDetailsViewModel = (RoomDetailsViewModel) this.roomDetailsViewModel.getValue();
                        // The observer is tied to this activity's lifecycle and receives the room
                        // details result.
                        roomDetailsViewModel.getRoomDetails(null).observe(this, new CallStateObserver<>(this));
                    } else {
                        MessageUtils.showToast(this, getString(R.string.group_call_validation));
                    }
                } else {
                    MessageUtils.showToast(this, this.getString(R.string.no_internet));
                }
            } else {
                ActivityCompat.requestPermissions(this, permissionArrays, 1);
            }
        }

    }


    /**
     * Handles the answer to the call permission request, code 1. If all three permissions are
     * granted, the call is retried. If any is denied and the system would still show a rationale,
     * an OK/Cancel dialog offers to ask again. Otherwise the method ends silently. Other request
     * codes are only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int apiVersion = Build.VERSION.SDK_INT;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String TAG = "TAG";
        switch (requestCode) {
            case 1:
                // An empty result array means the request was interrupted, so nothing is done.
                if (grantResults.length <= 0) {
                    return;
                }
                try {
                    // Indexes 0 to 2 follow the order CAMERA, RECORD_AUDIO, READ_PHONE_STATE used
                    // by both requests. Any exception here, including one from a shorter array, is
                    // logged by the catch below.
                    boolean permissionsGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean recordAudioPermissionsGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readPhoneStatePermissionsGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (permissionsGranted && recordAudioPermissionsGranted && readPhoneStatePermissionsGranted) {
                        // Runtime permissions exist only from API 23 (M), so older versions never
                        // retry from here.
                        if (apiVersion >= Build.VERSION_CODES.M) {
                            initChannelCall();
                        }
                    } else {
                        if (apiVersion >= Build.VERSION_CODES.M && (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                                || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                                || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))) {
                            String message = getString(R.string.allow_permissions);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Any button other than Cancel asks again with the same
                                    // request code, which loops back into this method.
                                    if (which != DialogInterface.BUTTON_NEGATIVE) {
                                        requestPermissions(new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.RECORD_AUDIO,
                                                Manifest.permission.READ_PHONE_STATE}, 1);
                                    }
                                }
                            };
                            AlertDialog alertDialog = new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(getString(R.string.dialog_button_ok), listener)
                                    .setNegativeButton(getString(R.string.cancel), listener)
                                    .create();
                            alertDialog.show();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(TAG, "Exception = " + e);
                }
                break;
            default:
                AppLogger.e(TAG, "Default case");
        }

    }

    /**
     * Reads the channel and members from the intent, binds views, sets the invite row's state,
     * starts the favourite check and draws the first labels. Phones are locked to portrait, while
     * tablets keep free rotation.
     */
    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The launching intent must carry this extra, because every later step uses group.
        this.group = this.getIntent().getParcelableExtra("channel");
        ArrayList memberExtra = this.getIntent().getParcelableArrayListExtra("members");
        if (memberExtra == null) {
            memberExtra = new ArrayList<>();
        }
        this.members = memberExtra;
        // A non-empty extra list becomes the channel's members and is shared with the members
        // field. An empty extra gives the channel its own separate empty list.
        this.group.setMembers(memberExtra.size() > 0 ? this.members : new ArrayList<LocalSyncContacts>());
        // findAndBindView also attaches clickListener, so taps on these views reach onViewClicked.
        // Views fetched with plain findViewById get no listener.
        RelativeLayout nameLayout = (RelativeLayout) this.findAndBindView(R.id.nameLayout);
        RelativeLayout memberLayout = (RelativeLayout) this.findAndBindView(R.id.memberLayout);
        RelativeLayout notificationLayout = (RelativeLayout) this.findAndBindView(R.id.layoutNotification);
        RelativeLayout unreadMsgLayout = (RelativeLayout) this.findAndBindView(R.id.layoutUnreadMsg);
        RelativeLayout layoutStarred = (RelativeLayout) this.findAndBindView(R.id.layoutStarred);
        RelativeLayout layoutFiles = (RelativeLayout) this.findAndBindView(R.id.layoutFiles);
        RelativeLayout layoutImage = (RelativeLayout) this.findAndBindView(R.id.layoutImage);
        ImageView verticalMoreArrow = (ImageView) this.findAndBindView(R.id.more_arrow);
        RelativeLayout layoutMore = (RelativeLayout) this.findAndBindView(R.id.layoutMore);
        ImageView nameArrow = (ImageView) this.findAndBindView(R.id.name_arrow);
        ImageView descArrow = (ImageView) this.findAndBindView(R.id.desc_arrow);
        ImageView memberArrow = (ImageView) this.findAndBindView(R.id.member_arrow);
        this.inviteMembers = (TextView) this.findAndBindView(R.id.invite_members);
        this.memberDivider = this.findViewById(R.id.member_divider);
        ImageView imageArrow = (ImageView) this.findAndBindView(R.id.image_arrow);
        ImageView filesArrow = (ImageView) this.findAndBindView(R.id.files_arrow);
        ImageView starredArrow = (ImageView) this.findAndBindView(R.id.starred_arrow);
        this.unreadSwitch = (SwitchCompat) this.findViewById(R.id.unread_arrow);
        this.unreadMsgCountLayout = (RelativeLayout) this.findViewById(R.id.show_unread_msg_count_layout);
        RelativeLayout mainContainer = (RelativeLayout) this.findViewById(R.id.mainContainer);
        this.videoIcon = (ImageView) this.findViewById(R.id.video);
        ImageView notificationArrow = (ImageView) this.findAndBindView(R.id.notification_arrow);
        this.findAndBindView(R.id.id_back);
        // Binding video again attaches the click listener that the plain lookup above left out.
        this.videoIcon = (ImageView) this.findAndBindView(R.id.video);
        this.memberLabel = (TextView) this.findAndBindView(R.id.member_label);
        this.channelName = (TextView) this.findAndBindView(R.id.channel_name);
        TextView channelDesc = (TextView) this.findAndBindView(R.id.channel_desc);
        this.channelTitle = (TextView) this.findAndBindView(R.id.channelTitle);
        this.channelName.setText(this.group.getName());
        FavouritesViewModel favouritesModel = this.getFavouritesViewModel();
        GroupListModel currentGroup = this.group;
        // FavouritesObserver is handed this activity and receives the check result for this
        // group's id.
        favouritesModel.checkFavourite("GROUP", currentGroup != null ? currentGroup.getId() : null).observe(this, new FavouritesObserver<>(this));
        // Admins get the invite row enabled here, but the owner check below still decides whether
        // it is shown and clickable.
        if (this.pre.isGroupAdmin()) {
            this.inviteMembers.setEnabled(true);
            this.inviteMembers.setClickable(true);
        }

        // Only the group's owner may invite members
        if (!this.group.getCreatedBy().equals(this.pre.getUserId())) {
            this.inviteMembers.setVisibility(View.GONE);
            this.memberDivider.setVisibility(View.GONE);
            this.inviteMembers.setClickable(false);
        } else {
            this.inviteMembers.setVisibility(View.VISIBLE);
            this.memberDivider.setVisibility(View.VISIBLE);
            this.inviteMembers.setEnabled(true);
            this.inviteMembers.setClickable(true);
        }

        // SwitchCheckListener receives this activity and handles changes to the unread switch.
        this.unreadSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this));
        AnalyticsTracker.getInstance().trackScreen("Groups Profile");
        // Draws the name, title and member count from the intent data just read.
        this.refreshViews();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_channel_details;
    }

    /**
     * Attaches an EventBus observer bound to this activity to the lifecycle on every start. Any
     * exception is logged and the start continues.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            Lifecycle lifecycle = this.getLifecycle();
            lifecycle.addObserver(new EventBus(this, null));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * The first call creates the view model through the lazy field; later calls reuse it.
     */
    public final FavouritesViewModel getFavouritesViewModel() {
        return (FavouritesViewModel) this.favouritesViewModel.getValue();
    }

    /**
     * Hides the progress dialog only if one exists and is showing. Exceptions are logged instead
     * of thrown.
     */
    public final void dismissProgressDialog() {
        try {
            if (this.progressDialog == null) {
                return;
            }

            Dialog dialog = this.progressDialog;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * Static helper that takes the activity explicitly. A 403 goes to the forbidden handler with
     * the user preferences, 502 and 503 are ignored, and other codes are logged with their
     * message.
     */
    public static final void handleError(ChannelDetailsActivity activity, ApiError error) {
        switch (error.code) {
            case 403:
                KeyboardUtils.handleForbidden(activity, activity.pre, new Throwable(error.message));
                break;
            case 502:
            case 503:
                break;
            default:
                AppLogger.e(activity.TAG, "Error Code " + error.code);
                AppLogger.e(activity.TAG, "Error " + error.message);
        }

    }

    /**
     * The id must exist in the current layout, because setOnClickListener is called on the result.
     * The cast to T only fails at the caller's assignment if the type does not match.
     */
    public final <T extends View> T findAndBindView(int id) {
        View view = this.findViewById(id);
        view.setOnClickListener(this.clickListener);
        return (T) view;
    }

    /**
     * Fetches the member label again and writes the channel name into both the name and the title,
     * and the count from the members field. It uses channelName and channelTitle, so it must run
     * after onCreate has bound them.
     */
    public final void refreshViews() {
        this.memberLabel = (TextView) this.findViewById(R.id.member_label);
        this.channelName.setText(this.group.getName());
        this.channelTitle.setText(this.group.getName());
        TextView label = this.memberLabel;
        if (label != null) {
            label.setText(this.getString(R.string.format_members, members.size()));
        }

    }

    public final void setBack(View view) {
    }

    public final void setMemberDivider(View memberDivider) {
        this.memberDivider = memberDivider;
    }

    /**
     * Creates a new loading dialog when none exists or the last one is hidden, so repeated calls
     * while one is visible do nothing. This activity, an OnCancelListener, is passed in as well.
     * Exceptions are logged.
     */
    public final void showProgressDialog() {
        try {
            if (this.progressDialog == null) {
                this.progressDialog = ProgressAnimDialog.show(this, this.getString(R.string.loading), false, this);
            } else {
                Dialog dialog = this.progressDialog;
                if (!dialog.isShowing()) {
                    this.progressDialog = ProgressAnimDialog.show(this, this.getString(R.string.loading), false, this);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * Dismisses whichever dialog was cancelled; a null dialog is ignored.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Parses string broadcasts as JSON. For a GroupAddOrEdit or GroupDelete event in any letter
     * case it flags the group list as changed, so {"event":"groupdelete"} sets the flag. Null,
     * empty or event-less messages do nothing, and parse errors are only logged.
     */
    @Subscribe
    public final void refreshGroupFromSocket(String broadcastMessage) {
        if (broadcastMessage != null && broadcastMessage.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(broadcastMessage);
                if (jsonObject.has("event")) {
                    String event = jsonObject.getString("event");
                    AppLogger.log(this.TAG, "refreshGroupFromSocket : " + event);
                    if (event.equalsIgnoreCase("GroupAddOrEdit") || event.equalsIgnoreCase("GroupDelete")) {
                        GroupsChangeBus.getInstance().groupListChange.setValue(true);
                    }
                }
            } catch (Exception e) {
                AppLogger.e(this.TAG, "exception = " + e.getLocalizedMessage());
            }
        }

    }

    /**
     * Dispatches taps from the bound views by id. Unbuilt features show a coming-soon dialog, and
     * name taps open the channel menu. Invite taps start the invite flow when online, and more
     * opens the group menu. The member row and label open member actions, and video toggles the
     * favourite. Unknown ids do nothing.
     */
    void onViewClicked(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.channel_desc:
            case R.id.desc_arrow:
            case R.id.files_arrow:
            case R.id.image_arrow:
            case R.id.layoutFiles:
            case R.id.layoutImage:
            case R.id.layoutNotification:
            case R.id.layoutStarred:
            case R.id.notification_arrow:
            case R.id.starred_arrow:
            case R.id.unread_arrow:
                MessageUtils.showMessageDialog(this.getSupportFragmentManager(), this.getString(R.string.coming_soon));
                break;
            case R.id.channel_name:
            case R.id.nameLayout:
            case R.id.name_arrow:
                ChannelMenuHolder.menu.show(this, 0, this.group, this, (ArrayList) this.group.getMembers());
                break;
            case R.id.id_back:
                this.onBackPressed();
                break;
            case R.id.invite_members:
                // Both branches below start the same invite, so only connectivity changes the
                // outcome here.
                Boolean isConnected = HelperUtility.isInternetConnected(this);
                if (isConnected.booleanValue()) {
                    UserPreferences preferences = this.pre;
                    if (!preferences.isGroupAdmin()) {
                        GroupInviteHelper.startInvite(this, this.channelName.getText().toString(), 3, this, this.group, (ArrayList) this.group.getMembers());
                        return;
                    }

                    GroupInviteHelper.startInvite(this, this.channelName.getText().toString(), 3, this, this.group, (ArrayList) this.group.getMembers());
                    return;
                }

                MessageUtils.showToast(this, this.getString(R.string.no_internet));
                break;
            case R.id.layoutMore:
            case R.id.more_arrow:
                GroupMenuHelper.showMenu(this, 4, this.group, this, (ArrayList) this.group.getMembers(), this);
                break;
            case R.id.layoutUnreadMsg:
                MessageUtils.showMessageDialog(this.getSupportFragmentManager(), this.getString(R.string.coming_soon));
                // Resets the switch so it does not stay on for a feature that is not built yet.
                this.unreadSwitch.setChecked(false);
                break;
            case R.id.memberLayout:
            case R.id.member_arrow:
                this.memberActions.showMemberActions(this, 1, this.group, (ArrayList) this.group.getMembers(), this);
                break;
            case R.id.member_label:
                this.memberActions.showMemberActions(this, 1, this.group, (ArrayList) this.group.getMembers(), this);
                break;
            case R.id.video:
                // Toggles the group between favourite and not favourite
                if (this.isFavourite) {
                    FavouritesViewModel favouritesModel = this.getFavouritesViewModel();
                    // Looks up the favourite id for this group first. Only a non-null id leads to
                    // the remove request, which sends that favourite id rather than the group id.
                    favouritesModel.getFavouriteId("GROUP", this.group.getId()).observe(this, new Observer() {
                        @Override
                        public void onChanged(Object value) {
                            String favouriteId = (String) value;
                            if (favouriteId != null) {
                                String groupName = group.getName();
                                FavouriteRequest request = new FavouriteRequest(favouriteId);
                                // The observer is given the group name and the type string for
                                // reporting the removal.
                                getFavouritesViewModel().removeFavourite("group", request).observe(ChannelDetailsActivity.this, new FavouriteRemovedObserver<>(ChannelDetailsActivity.this, groupName, "group"));
                            }

                        }
                    });
                } else {
                    String groupId = this.group.getId();
                    FavouriteRequest request = new FavouriteRequest(groupId);
                    // Adding sends the group id, unlike removal, which needs the favourite id
                    // looked up above.
                    this.getFavouritesViewModel().addFavourite("group", request).observe(this, new FavouriteAddedObserver<>(this));
                }
                break;
            default:
        }

    }

    /**
     * Listener that findAndBindView attaches. Being an instance field, it already exists when
     * onCreate binds the views.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            ChannelDetailsActivity.this.onViewClicked(view);
        }
    };

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }


}
