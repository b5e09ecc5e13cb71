/*
 * Shows the profile of either a contact or a video-conference room, picked by the isVC flag in the
 * launching intent's extras. onCreate reads the extras, wires click listeners and fills one of two
 * view layouts. It asks FavouritesViewModel for the star state and, for contacts, sends an
 * online-status request over the socket; replies arrive through EventBus in
 * onUserStatusInfoReceived. Taps open chat, change the favourite, start a phone call or begin a
 * video call, and LiveData results go to separate observer classes that get this activity.
 * startVideoCall asks for permissions with request code 1, and onRequestPermissionsResult calls it
 * again once all three are granted.
 */
package org.galsavik.meet.profile.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.imageview.ShapeableImageView;
import com.galsavik.rilconferences.R;

import app.main.core.dashboard.ui.home.BaseDashboardActivity;
import app.meet.core.profile.view.activity.FavouriteStatusObserver;
import meeting.app.core.contacts.view.activity.PermissionDialogListener;
import app.meet.core.profile.view.activity.ShowProgressRunnable;
import app.meet.core.profile.view.activity.VcRoomMembersObserver;
import app.meet.core.profile.view.activity.FavouriteToggleObserver;
import app.meet.core.profile.view.activity.VideoCallObserver;
import app.meet.core.profile.view.activity.FavouriteObserver;
import app.code.main.socket.client.manager.SocketManager;
import app.code.main.core.config.AppConfig;
import app.main.core.common.ui.MessageUtils;
import org.galsavik.meet.common.utilities.HelperUtility;
import app.main.core.common.utils.ErrorLogger;
import app.main.core.common.utils.AppLogger;
import app.main.core.network.api.errors.ApiError;
import app.main.core.favourites.model.FavouriteRequest;
import app.main.core.network.AnalyticsTracker;
import org.galsavik.meet.contacts.model.UserStatusInfo;
import org.greenrobot.eventbus.Subscribe;

import extra.errors.handling.http.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import org.galsavik.meet.chat.view.activity.ChatActivity;
import org.galsavik.meet.common.customview.ProgressAnimDialog;
import org.galsavik.meet.contacts.model.LocalSyncContacts;
import org.galsavik.meet.contacts.model.VideoConferenceRoomModel;
import org.galsavik.meet.favourites.FavouritesViewModel;
import org.galsavik.meet.libraries.events.EventBus;
import org.galsavik.meet.profile.viewmodels.RoomDetailsViewModel;
import org.galsavik.meet.vcroom.VcRoomViewModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable view registered in onCreate, and as a cancel
 * listener whose callback dismisses the progress dialog if it is showing.
 */
public class ContactProfileDetailsActivity extends BaseDashboardActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * May be null; showProgressDialog, dismissProgressDialog and onCancel each check for null and
     * isShowing before touching it.
     */
    public ProgressAnimDialog progressDialog;
    /**
     * Used as the lower bound in sendOnlineStatusRequest, so a request goes out only when the id
     * array has at least one entry.
     */
    public static final int initialState = 0;
    /**
     * Comes from the "userModel" extra; the contact branches of onCreate and onClick dereference
     * it without a null check, so it must be present whenever isVC is false.
     */
    public LocalSyncContacts contactModel;
    public RoomDetailsViewModel roomDetailsViewModel;
    public VcRoomViewModel vcRoomViewModel;
    public String fullName;
    public TextView availableText, emailTextView;
    /**
     * Built once per instance; onCreate appends the contact id, giving base URL +
     * "/api/profilepic/" + id.
     */
    public final String profilePicBaseUrl = AppConfig.getBaseUrl() + "/api/profilepic" + "/";
    public FavouritesViewModel favouritesViewModel;
    /**
     * Decides in onClick whether the star calls toggleFavourite (true) or addFavourite (false);
     * onClick itself never changes it.
     */
    public boolean isFavourite = false;
    public boolean isVc = false;
    /**
     * Replaced by the "VcRoom" parcelable only when isVC is true, so in contact mode it stays an
     * empty model.
     */
    public VideoConferenceRoomModel vcRoom = new VideoConferenceRoomModel();
    public ImageView favouriteImageView;
    /**
     * Set in onCreate to "VC" or "CONTACT"; passed as is to loadFavouriteStatus and
     * toggleFavourite, and lowercased for addFavourite.
     */
    public String roomType = "";

    /**
     * The three ViewModels are fetched before any view work. On non-tablet resources the screen is
     * locked to portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomDetailsViewModel = new ViewModelProvider(this).get(RoomDetailsViewModel.class);
        vcRoomViewModel = new ViewModelProvider(this).get(VcRoomViewModel.class);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        favouritesViewModel = new ViewModelProvider(this).get(FavouritesViewModel.class);
        // Extras are dereferenced straight away, so the activity expects to be started with a
        // non-empty bundle.
        Bundle extras = getIntent().getExtras();
        contactModel = (LocalSyncContacts) extras.get("userModel");
        isFavourite = extras.getBoolean("isFavourite", false);
        isVc = extras.getBoolean("isVC", false);
        if (isVc) {
            vcRoom = extras.getParcelable("VcRoom");
        } else { // Initialize fullName
            // A "fullName" extra wins. Otherwise the name is built from the contact's name parts,
            // which needs contactModel to be non-null.
            fullName = extras.getString("fullName", HelperUtility.getFullName(contactModel.getName(), contactModel.lastName, this));
        }
        if (isVc) {
            AnalyticsTracker.getInstance().trackScreen("VC Profile");
        } else {
            AnalyticsTracker.getInstance().trackScreen("Contact Profile");
        }

        ConstraintLayout layout_phone = (ConstraintLayout) findViewById(R.id.layout_phone);

        ConstraintLayout layout_chat = (ConstraintLayout) findViewById(R.id.layout_chat);

        layout_chat.setOnClickListener(this);

        availableText = (TextView) findViewById(R.id.available_Text);

        ImageView meet_img = (ImageView) findViewById(R.id.meet_img);

        meet_img.setOnClickListener(this);

        TextView profileNameTextView = (TextView) findViewById(R.id.name_text);
        LinearLayout emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
        LinearLayout mobLayout = (LinearLayout) findViewById(R.id.mobileNoLayout);

        emailTextView = (TextView) findViewById(R.id.profileEmailTextView);
        TextView emailNameTextView = (TextView) findViewById(R.id.profileEmailText);
        TextView phoneNumberTextView = (TextView) findViewById(R.id.profileNumberTextView);
        TextView profileNumberTextView = (TextView) findViewById(R.id.profileNumberText);
        ShapeableImageView profileImageView = (ShapeableImageView) findViewById(R.id.profileImage);
        TextView profileImageView_text = (TextView) findViewById(R.id.profileImageText);
        favouriteImageView = (ImageView) findViewById(R.id.star_profileImageView);
        profileImageView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.star_profileImageView).setOnClickListener(this);
        findViewById(R.id.meetText).setOnClickListener(this);
        findViewById(R.id.meet_title_Text).setOnClickListener(this);
        findViewById(R.id.phone_img).setOnClickListener(this);

        // The picture is requested only when there is metadata with a non-empty key; otherwise the
        // initials set later serve as the placeholder.
        if (contactModel != null && contactModel.profilePicMetaData != null) {
            if (!TextUtils.isEmpty(contactModel.profilePicMetaData.getPicKey())) {
                String url = profilePicBaseUrl + contactModel.getId();
                HelperUtility.loadProfilePic(this, url, profileImageView, profileImageView_text,
                        HelperUtility.getFullName(contactModel.getName(), contactModel.lastName, ContactProfileDetailsActivity.this), contactModel.profilePicMetaData.getImageName());
            }
        }

        roomType = isVc ? "VC" : "CONTACT";

        // Stays null in contact mode when contactModel is null, and is passed to
        // loadFavouriteStatus unchanged.
        String userId = null;

        // Check if it's a VC room or a contact and get the appropriate userId
        if (isVc) {
            userId = vcRoom.getId();
        } else {
            if (contactModel != null) {
                userId = contactModel.getId();
            }
        }
        // Load the favourite status for this room or contact
        favouritesViewModel.loadFavouriteStatus(roomType, userId)
                .observe(this, new FavouriteStatusObserver(this));

        // Contact mode: ask for presence, resolve the display name, then show or hide the phone
        // and email rows.
        if (!isVc) {
            try {
                // Create a JSONArray to store the user IDs for online status request
                JSONArray ids = new JSONArray();
                // A one-element array holding this contact's id; the answer arrives later through
                // onUserStatusInfoReceived.
                ids.put(contactModel.getId());

                // Send the online status request for the current contact
                sendOnlineStatusRequest(ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The name is resolved in order. If the contact's normalized, lowercased email is in
            // the list from getEmailList, the name is rebuilt from the contact fields. Otherwise,
            // if the device address book holds the phone number, that saved name is used. Failing
            // both, the extra or fallback name from above is kept.
            if (!TextUtils.isEmpty(contactModel.getEmail()) && HelperUtility.getEmailList(pre).contains(HelperUtility.normalizeEmail(contactModel.getEmail()).toLowerCase()))
            {
                fullName = HelperUtility.getFullName(contactModel.getName(), contactModel.lastName, this);
            } else if (KeyboardUtils.isContactSaved(this, contactModel.getPhone()))  // CHECKS IF DEVICE HAS THE CONTACT SAVED.
            {
                fullName = KeyboardUtils.getContactName(this, contactModel.getPhone());
            }
            // A fixed placeholder name, compared ignoring case, is replaced by the email, or by
            // the phone number when the email is empty.
            if (fullName.equalsIgnoreCase("JioMeet user")) {
                if (!TextUtils.isEmpty(contactModel.getEmail())) {
                    fullName = contactModel.getEmail();
                } else {
                    fullName = contactModel.getPhone();
                }
            }
            profileNameTextView.setText(fullName);
            if (TextUtils.isEmpty(contactModel.getEmail())) {
                emailNameTextView.setVisibility(View.GONE);
            }

            // Initials and background colour come from the resolved name, so they match the
            // heading text.
            profileImageView_text.setText(HelperUtility.getInitials(fullName, this));
            HelperUtility.setProfileBackground(this, profileImageView_text, fullName);

            // Empty values and the literal string "null" both count as no phone, and hide the call
            // button and the number row.
            if (TextUtils.isEmpty(contactModel.getPhone()) || contactModel.getPhone() == null || contactModel.getPhone().equals("null")) {
                layout_phone.setVisibility(View.GONE);
                mobLayout.setVisibility(View.GONE);
            } else {
                layout_phone.setVisibility(View.VISIBLE);
                mobLayout.setVisibility(View.VISIBLE);
                // The number is always shown as "+91 " followed by the digits, with one leading
                // "+91" stripped first. For example "+9112345" and "12345" both display as "+91
                // 12345".
                boolean isPhoneNumberStartWithPlus = contactModel.getPhone().startsWith("+91");
                phoneNumberTextView.setText("+91" + " " + (isPhoneNumberStartWithPlus ? contactModel.getPhone().substring(3) : contactModel.getPhone()));
            }
            // The email row is shown only when the email is non-null, non-empty and not the
            // literal "null".
            if (contactModel.getEmail() != null && !contactModel.getEmail().isEmpty() && !contactModel.getEmail().equalsIgnoreCase("null")) {
                emailLayout.setVisibility(View.VISIBLE);
                emailTextView.setText(contactModel.getEmail());
            } else {
                emailLayout.setVisibility(View.GONE);
            }

        } else {
            // VC mode hides phone, chat and availability. It reuses the number row, relabelled
            // with the name string, for the room name, and the email row, relabelled as IP
            // address, for getVcEmail.
            layout_phone.setVisibility(View.GONE);
            layout_chat.setVisibility(View.GONE);

            availableText.setVisibility(View.GONE);

            profileNumberTextView.setText(getString(R.string.name));
            emailNameTextView.setText(getString(R.string.ipaddress));
            emailTextView.setText(vcRoom.getVcEmail());
            phoneNumberTextView.setText(vcRoom.getRoomName());
            profileNameTextView.setText(vcRoom.getRoomName());

            emailTextView.setPadding(32, 0, 0, 0);
            phoneNumberTextView.setPadding(140, 0, 0, 0);

            profileImageView_text.setText(HelperUtility.getInitials(vcRoom.getRoomName(), this));
            HelperUtility.setProfileBackground(this, profileImageView_text, vcRoom.getRoomName());
        }

    }

    /**
     * Sends {"event":"isonline","data":{"userIds":[...]}} as a string through SocketManager; an
     * empty array sends nothing. put can throw JSONException, which the caller handles.
     */
    public final void sendOnlineStatusRequest(JSONArray ids) throws JSONException {
        if (ids.length() > initialState) {
            JSONObject data = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            data.put("userIds", ids);
            jsonObject.put("event", "isonline");
            jsonObject.put("data", data);
            SocketManager.getInstance().sendEvent(jsonObject.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // Called before dispatch, so a second rapid tap on the same view does not start the action
        // twice.
        HelperUtility.preventDoubleClick(view);
        int id = view.getId();

        if (id == R.id.layout_chat) {
            AnalyticsTracker.getInstance().trackEvent("Contact Profile", "Chat", "success", "app_event", "", "");
            Intent intent = new Intent(ContactProfileDetailsActivity.this, ChatActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<String> members = new ArrayList<>();

            // In contact mode the chat intent carries the contact's id as both member and context,
            // the current user's id as owner, and the email, or the phone when the email is empty,
            // as description.
            if (!isVc) { // Means User Chat
                members.add(contactModel.getId());
                String chatDescription = contactModel.getEmail();
                if (TextUtils.isEmpty(chatDescription)) {
                    chatDescription = contactModel.getPhone();
                }
                String context = contactModel.getId();
                String owner = pre.getUserId();
                String name = HelperUtility.getFullName(contactModel.getName(), contactModel.lastName, this);

                intent.putExtra("chatDescription", chatDescription);
                intent.putExtra("context", context);
                intent.putExtra("userModel", contactModel);
                intent.putStringArrayListExtra("members", members);
                intent.putExtra("owner", owner);
                intent.putExtra("name", name);
                // Taken from emailTextView, which holds the contact's email only when the email
                // row was filled in onCreate.
                intent.putExtra("reciptant_name", emailTextView.getText().toString());
                bundle.putString("chatDescription", chatDescription);
                bundle.putString("context", context);
                bundle.putString("userModel", "mUserModel");
                bundle.putStringArrayList("members", members);
                bundle.putString("owner", owner);
                bundle.putString("name", name);
                bundle.putString("reciptant_name", emailTextView.getText().toString());

            }
            members.add(pre.getUserId());

            startActivity(intent);
            // Finishing here means leaving the chat goes back past this profile instead of
            // returning to it.
            finish();

        } else if (id == R.id.meetText || id == R.id.meet_title_Text || id == R.id.meet_img) {
            startVideoCall();
        } else if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.star_profileImageView) {
            HelperUtility.preventDoubleClick(view);

            // These locals hide the field. The lowercase "contact"/"vc" and the display name go
            // only to FavouriteToggleObserver, while the toggle request itself uses the field
            // this.roomType.
            String roomType;
            String name;

            // Determine room type and name based on whether this is a VC room
            if (!isVc) {
                roomType = "contact";
                name = contactModel.getName();
            } else {
                roomType = "vc";
                name = vcRoom.getRoomName();
            }
            // Both paths pick the id by mode: the room id for VC and the contact id otherwise. The
            // add path wraps the id in a FavouriteRequest.
            if (isFavourite) {
                // Toggle the favorite status of the room or contact
                String userId = isVc ? vcRoom.getId() : contactModel.getId();
                favouritesViewModel.toggleFavourite(this.roomType, userId)
                        .observe(ContactProfileDetailsActivity.this, new FavouriteToggleObserver(ContactProfileDetailsActivity.this, roomType, name));
            } else {
                String userId = isVc ? vcRoom.getId() : contactModel.getId();
                FavouriteRequest mfavouriteRequest = new FavouriteRequest(userId);
                // The field is lowercased here, so "VC" becomes "vc" and "CONTACT" becomes
                // "contact".
                favouritesViewModel.addFavourite(this.roomType.toLowerCase(), mfavouriteRequest)
                        .observe(this, new FavouriteObserver(this));
            }
        } else if (id == R.id.phone_img || id == R.id.phoneText) {
            AnalyticsTracker.getInstance().trackEvent("Contacts", "Native Phone Call", "success", "app_event", "", "");
            // Opens a call dialog for the contact's number; in VC mode the phone views were hidden
            // in onCreate.
            MessageUtils.createCallDialog(this, contactModel.getPhone()).show();
        }

    }

    /**
     * Request code 1 matches startVideoCall. Results are read by position in the requested order:
     * camera, audio, phone state. An array shorter than three makes the indexing throw, and the
     * catch below logs it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    try {
                        boolean isCameraPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        boolean isAudioPermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                        boolean isPhoneStatePermissionGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                        // When all three are granted, three analytics events are logged and
                        // startVideoCall runs again; this time its permission check passes.
                        if (isCameraPermissionGranted && isAudioPermissionGranted && isPhoneStatePermissionGranted) {
                            // Start the video call with the provided room model
                            AnalyticsTracker.getInstance().trackEvent("App Permissions", "Take Pictures and Record Video", "success", "app_event", "", "");
                            AnalyticsTracker.getInstance().trackEvent("App Permissions", "Record Audio", "success", "app_event", "", "");
                            AnalyticsTracker.getInstance().trackEvent("App Permissions", "Make and Manage Phone Calls", "success", "app_event", "", "");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                startVideoCall();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                                || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                                || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))) {
                            String msg = getString(R.string.allow_permissions);

                            PermissionDialogListener permissionDialogListener = new PermissionDialogListener(this);
                            new AlertDialog.Builder(this).
                                    setMessage(msg).setPositiveButton(getString(R.string.dialog_button_ok), permissionDialogListener)
                                    .setNegativeButton(getString(R.string.cancel), permissionDialogListener)
                                    .create()
                                    .show();
                        }
                    } catch (Exception e) {
                        AppLogger.e("ContactProfileDetailsActivity", "Exception = " + e);
                    }
                }
                break;
            }

            // Any other request code is only logged.
            default: {
                AppLogger.log("ContactProfileDetailsActivity", "Default case");
            }

        }

    }

    @Override
    public int getLayoutResId() {
        // Layout resource for this activity
        return R.layout.activity_contact_profile_details;
    }

    /**
     * Collects each selected room's id in list order and fetches the members with the current auth
     * token; the result goes to VcRoomMembersObserver. An empty selection still calls fetchMembers
     * with an empty list.
     */
    public final void loadVcRoomMembers(List<VideoConferenceRoomModel> selectedMembers) {

        StringBuilder userIdsBuilder = new StringBuilder();
        ArrayList<String> ids = new ArrayList<>();
        for (VideoConferenceRoomModel data : selectedMembers) {
            userIdsBuilder.append(data.getRoomName());
            ids.add(data.getId());
        }
        vcRoomViewModel.fetchMembers(ids, pre.getAuthToken(), null, null, null, null)
                .observe(this, new VcRoomMembersObserver(this));
    }

    /**
     * Does nothing when there is no dialog or it is not showing; errors while dismissing are
     * logged, not thrown.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated calls do not stack dialogs.
     * Otherwise it posts ShowProgressRunnable to the UI thread, so callers on any thread can use
     * it.
     */
    public void showProgressDialog(final boolean donotShowDialog) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            this.runOnUiThread(new ShowProgressRunnable(this, donotShowDialog));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Checks run in order: permissions first, then connectivity. Only then is the progress dialog
     * shown and room details requested. The screen and event names passed to VideoCallObserver
     * differ by mode, e.g. "VC Profile"/"VC Video Call" for rooms. Missing permissions trigger a
     * request for all three with code 1.
     */
    public void startVideoCall() {
        if (HelperUtility.hasRequiredPermissions(ContactProfileDetailsActivity.this)) {
            if (HelperUtility.isInternetConnected(ContactProfileDetailsActivity.this)) {
                showProgressDialog(false);

                String screenName;
                String eventName;

                if (isVc) {
                    screenName = "VC Profile";
                    eventName = "VC Video Call";
                } else {
                    screenName = "Contacts";
                    eventName = "Video Call";
                }

                roomDetailsViewModel.getRoomDetails(Boolean.TRUE).observe(this, new VideoCallObserver(this, screenName, eventName));

            } else {
                MessageUtils.showToast(this, this.getString(R.string.no_internet));
            }
        } else {
            ActivityCompat.requestPermissions(ContactProfileDetailsActivity.this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * A 403 goes to handleForbidden with the error message wrapped in a Throwable. 502 and 503 are
     * ignored, and any other code is logged with its message.
     */
    public final void handleApiError(ApiError error) {
        switch (error.code) {
            case 403:
                KeyboardUtils.handleForbidden(this, pre, new Throwable(error.message));
                break;
            case 502:
            case 503:
                break;
            default:
                AppLogger.e("ContactProfileDetailsActivity", "Error Code " + error.code);
                AppLogger.e("ContactProfileDetailsActivity", "Error " + error.message);
                break;
        }
    }

    /**
     * Same guarded dismissal as dismissProgressDialog, so cancelling a dialog that uses this
     * listener also closes the progress dialog.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Registers with the lifecycle before super.onStart, so this activity can receive the status
     * events posted after the request sent in onCreate.
     */
    @Override
    public void onStart() {
        EventBus.register(getLifecycle(), this);
        super.onStart();
    }

    /**
     * Only an entry whose user id equals the contact's id updates the text. The status is matched
     * ignoring case, and any value other than online, busy or away shows offline. The contactModel
     * null check keeps VC mode, where the availability text is hidden, from failing here.
     */
    @Subscribe
    public void onUserStatusInfoReceived(ArrayList<UserStatusInfo> userStatusInfos) {
        for (UserStatusInfo userStatusInfo : userStatusInfos) {
            if (contactModel != null && userStatusInfo.getUserId().equals(contactModel.getId())) {
                if (userStatusInfo.getStatus().equalsIgnoreCase("online")) {
                    availableText.setText(getString(R.string.available));
                } else if (userStatusInfo.getStatus().equalsIgnoreCase("busy")) {
                    availableText.setText(getString(R.string.busy));
                } else if (userStatusInfo.getStatus().equalsIgnoreCase("away")) {
                    availableText.setText(getString(R.string.away));
                } else {
                    availableText.setText(getString(R.string.offline));
                }
            }
        }
    }
}
