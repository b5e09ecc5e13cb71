/*
 * Runs the screen where a user joins a meeting by numeric id or by link, or, when opened for
 * screen sharing, starts a share session. onCreate wires the views, restores the audio, video and
 * remember-me choices from UserPreferences, and subscribes observers to the JoinMeetingViewModel's
 * states. A tap on the join button either verifies a shown captcha or checks the entered id or
 * link, name and pin, then goes through joinWithMeetingId to joinMeeting. joinMeeting checks
 * camera, microphone and phone-state permissions before asking the view model for room details.
 * launchConference turns such details into Conference.Params and starts the conference, while
 * meetingId, meetingPin and meetingUrlKey carry a request across the permission prompt so
 * onRequestPermissionsResult can repeat it.
 */
package org.galsavik.meet.schedule.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galsavik.rilconferences.R;

import app.meeting.core.join.view.listener.MeetingLinkTextWatcher;
import app.meeting.core.join.view.listener.MeetingPinTextWatcher;
import app.meeting.core.join.view.listener.ShowProgressRunnable;
import app.meeting.core.join.view.listener.RememberMeCheckedListener;
import app.meeting.core.join.view.listener.UserNameTextWatcher;
import app.meeting.core.join.view.listener.MeetingStateObserver;
import app.meeting.core.join.view.listener.MeetingLinkCutCopyPasteListener;
import app.meeting.core.join.view.listener.CaptchaTextWatcher;
import app.meeting.core.join.view.listener.TurnOffVideoCheckedListener;
import app.meeting.core.join.view.listener.DontConnectAudioClickListener;
import app.meeting.core.join.view.listener.ShowKeyboardRunnable;
import app.meeting.core.join.view.listener.CaptchaStateObserver;
import app.meeting.core.join.view.listener.JoinErrorObserver;
import app.meeting.core.join.view.listener.JoinResultObserver;
import app.meeting.core.join.view.listener.ViewStateObserver;
import app.meeting.core.join.view.listener.ToastStateObserver;
import app.meeting.core.join.view.listener.UserNameFocusListener;
import app.meeting.core.join.view.listener.PermissionRationaleListener;
import app.meeting.core.join.view.listener.EmptyDialogClickListener;
import app.meeting.core.join.view.listener.TurnOffVideoClickListener;
import app.meeting.core.join.view.listener.UserNameEditorActionListener;
import app.meeting.core.join.view.listener.DontConnectAudioCheckedListener;
import app.meeting.core.join.view.listener.RememberMeClickListener;
import app.meeting.core.join.view.listener.JoinStateObserver;
import app.meeting.core.join.model.RoomOwnerDetails;
import app.meeting.core.join.model.RoomShortDetails;
import app.meeting.core.join.model.RoomExtraDetails;
import app.meeting.core.join.model.RoomDetailsResponse;
import app.meeting.core.join.viewmodel.CaptchaVerifyErrorConsumer;
import app.meeting.core.join.viewmodel.CaptchaVerifySuccessConsumer;
import app.meeting.core.join.viewmodel.JoinMeetingViewModel;
import app.meeting.core.screenshare.data.store.ShareScreenDataStore;
import app.core.features.auth.ui.activity.AppBaseActivity;
import app.main.core.common.ui.MessageUtils;
import org.galsavik.meet.common.utilities.HelperUtility;
import app.main.core.common.utils.ErrorLogger;
import app.main.core.common.utils.AppLogger;
import app.meeting.core.common.util.MeetingIdFormatter;
import app.main.core.common.utils.UserPreferences;
import app.main.core.network.AnalyticsTracker;
import app.main.core.network.NetworkUtility;
import app.meeting.core.service.CaptchaVerifyCall;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.galsavik.meet.authentication.view.activity.OTPLoginActivity;
import org.galsavik.meet.common.customview.CutCopyPasteEditText;
import org.galsavik.meet.common.customview.ProgressAnimDialog;
import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for back, mode toggle, join and captcha refresh, the
 * MessageUtils callback and a dialog cancel listener; the listener and observer classes it creates
 * all receive this instance, so screen state lives in the public fields below.
 */
public class JoinMeetingActivity extends AppBaseActivity implements View.OnClickListener, MessageUtils.MessageCallback, DialogInterface.OnCancelListener {
    public static final int DEFAULT_FLAG;
    /**
     * Passed unchanged as Conference.Params.extraInfo on a normal join; this class only reads it.
     */
    public String extraText = "";
    public JoinMeetingViewModel viewModel;
    /**
     * Read from the isFromShareScreen intent extra in onCreate; when true the screen is relabelled
     * for sharing, the name field is hidden and launchConference takes its screen-share branch.
     */
    public boolean isFromShareScreen = false;
    /**
     * True while the input field takes a formatted meeting id, false while it takes a link; the
     * personal-link text toggles it and a url extra in onCreate sets it false. It decides how
     * getFilteredMeetingId and joinWithMeetingId read the field.
     */
    public boolean isMeetingIdMode = true;
    public boolean isJoinPending = false;
    /**
     * Set to the filtered input each time join is tapped while no captcha is shown; it is null
     * when the id field was empty.
     */
    public String meetingUrl = "";
    /**
     * Sent with captcha verify, captcha refresh and join requests; this class never assigns it.
     */
    public String captchaId = "";
    public String lastInput = "";
    /**
     * Copied from the captcha field when join is tapped, on either path, and reused when a
     * permission grant repeats the join.
     */
    public String captchaText = "";
    /**
     * These three keep the arguments of the last joinMeeting call so onRequestPermissionsResult
     * can repeat the same request once permissions are granted.
     */
    public String meetingId = "";
    public String meetingPin = "";
    public String meetingUrlKey = "";
    /**
     * Recomputed in every joinMeeting call: the stored user id when an auth token exists,
     * otherwise empty, and sent with the join request.
     */
    public String currentUserId = "";
    public boolean isPendingJoin = false;
    public UserPreferences userPrefs;
    public TextView personalLinkToggle;
    public EditText userNameEditText;
    public CutCopyPasteEditText meetingLinkEditText;
    public TextView errorText;
    public Button joinButton;
    public RelativeLayout captchaLayout;
    public EditText captchaCodeEditText;
    public ImageView captchaImage;
    public EditText meetingPinEditText;
    /**
     * Built in onCreate with its mask; getFilteredMeetingId walks that mask to strip the
     * formatting from a typed id.
     */
    public MeetingIdFormatter meetingIdFormatter;
    public SwitchCompat dontConnectAudioSwitch;
    public ProgressAnimDialog progressDialog;
    public SwitchCompat turnOffVideoSwitch;
    public ConstraintLayout parentLayout;
    public SwitchCompat rememberMeSwitch;
    /**
     * Set in onCreate from whether an auth token exists; joinWithMeetingId compares it with the
     * guest title to choose analytics labels, so it has to be set before any join.
     */
    public String joinTitle = null;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Starts a join request after showing progress. The argument named meetingId carries the
     * short-url hash and meetingUrl carries the meeting id, as joinWithMeetingId passes them, and
     * in id mode the hash is null. All three are stored before the permission check so a later
     * grant replays the same call. Without all three runtime permissions it dismisses progress and
     * requests them with code 200, which onRequestPermissionsResult handles.
     */
    public final void joinMeeting(String captchaId, String captchaText, String meetingId,
                                  String meetingPin, String meetingUrl) {

        if (!isFinishing()) {
            try {
                // No second progress runnable is posted while the dialog already shows; any
                // failure here is only logged, so the join goes on.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    runOnUiThread(new ShowProgressRunnable(this));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        this.meetingId = meetingId;
        this.meetingPin = meetingPin;
        this.meetingUrlKey = meetingUrl;

        // A stored token is the only sign of a signed-in user here; guests send an empty user id.
        if (!TextUtils.isEmpty(userPrefs.getAuthToken())) {
            currentUserId = userPrefs.getUserId();
        } else {
            currentUserId = "";
        }

        boolean allPermissionsGranted = true;
        String[] permissionsRequired = HelperUtility.PERMISSIONS;

        // Runtime permissions exist only from API 23, so older devices keep allPermissionsGranted
        // true and join at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int audioPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int phoneStatePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            // Any one of the three missing is enough to request all three together.
            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED
                    || audioPermissionCheck != PackageManager.PERMISSION_GRANTED
                    || phoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
            }
        }

        if (allPermissionsGranted) {
            // With neither a hash nor an id there is nothing to look up, so progress is dismissed
            // and a validation message is shown instead of sending a request.
            if (TextUtils.isEmpty(meetingId) && TextUtils.isEmpty(meetingUrl)) {
                dismissProgress();
                MessageUtils.showMessage(this,
                        getString(R.string.meeting_url_validation));
            } else {
                // The view model's result is observed with this activity as lifecycle owner; the
                // JoinResultObserver also receives the hash, pin and id used for the request.
                viewModel.joinMeeting(captchaId, captchaText, meetingId, meetingPin, meetingUrl,
                        getDisplayName(), currentUserId, null).observe(this, new JoinResultObserver(
                        this, meetingId, meetingPin, meetingUrl
                ));
            }
        } else {
            AppLogger.log("JoinMeetingActivity",
                    "requesting for Camera and Mic permissions.");
            dismissProgress();
            // The request order camera, microphone, phone state is the order
            // onRequestPermissionsResult reads grantResults in.
            ActivityCompat.requestPermissions(
                    this, new String[]
                            {Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_PHONE_STATE},
                    200);
        }
    }

    /**
     * Returns the entered meeting link, or in meeting id mode the id without its formatting mask.
     */
    public final String getFilteredMeetingId() {
        String filteredId;
        // In link mode the raw text is returned as typed and is never null.
        if (!this.isMeetingIdMode) {
            return this.meetingLinkEditText.getText().toString();
        }
        MeetingIdFormatter meetingIdFormatter = this.meetingIdFormatter;
        Editable text = this.meetingLinkEditText.getText();
        Objects.requireNonNull(meetingIdFormatter);
        // An empty id field yields null, not an empty string; onClick only calls matches on the
        // result in link mode, where this branch is not taken.
        if (text == null || text.length() == 0) {
            filteredId = null;
        } else {
            StringBuilder builder = new StringBuilder();
            int length = text.length();
            String mask = meetingIdFormatter.mask;
            int maskIndex = 0;
            int textIndex = 0;
            // Walks mask and text in step, one index each per mask character, keeping a text
            // character only where the mask has a placeholder, so separators are dropped by
            // position, not by value. If the formatter treats each # as a placeholder, '123 456
            // 7890' becomes '1234567890' and a partial '123 4' becomes '1234'; text beyond the
            // mask length is ignored.
            while (maskIndex < mask.length()) {
                char charAt = mask.charAt(maskIndex);
                int nextTextIndex = textIndex + 1;
                if (textIndex < length && meetingIdFormatter.isPlaceholder(charAt)) {
                    builder.append(text.charAt(textIndex));
                }
                maskIndex++;
                textIndex = nextTextIndex;
            }
            filteredId = builder.toString();
        }
        return filteredId;
    }

    /**
     * Starts the conference from a room-details response; isGuestJoin marks a join without
     * sign-in, and an auth-required room then sends the user to OTP login instead. The normal
     * branch honours the audio and video switches and the typed link, while the share branch saves
     * room data to UserPreferences and ShareScreenDataStore, never starts muted and takes video
     * from the room options alone.
     */
    public final void launchConference(RoomDetailsResponse roomDetailsResponse, boolean isGuestJoin) {
        RoomExtraDetails roomExtraDetails;
        String shareScreenSource = "JoinMeetingActivity#startVideoCallForShareScreen()";
        // Normal join path; a response without room details only shows the could-not-join alert.
        if (!this.isFromShareScreen) {
            if (roomDetailsResponse.getRoomDetails() != null) {
                // An empty response meeting id selects the analytics call without a meeting id
                // argument.
                if (roomDetailsResponse.getMeetingId().isEmpty()) {
                    AnalyticsTracker.getInstance().trackEvent("Join a Meeting", "Ready For Call", "success", "app_event",
                            "", "", "");
                } else {
                    AnalyticsTracker.getInstance().trackEvent("Join a Meeting", "Ready For Call", "success", "app_event",
                            "", "", roomDetailsResponse.getMeetingId(), "");
                }

                boolean isVideoMuted = this.turnOffVideoSwitch.isChecked();
                RoomOwnerDetails ownerDetails = roomDetailsResponse.getOwnerDetails();
                // Without owner details there is no host to compare with, so the join stops with
                // an alert.
                if (ownerDetails == null) {
                    new IllegalStateException("decodeShortOwnerDetails is null.");
                    MessageUtils.showAlert(this, getString(R.string.oops_could_not_join_meeting));
                    return;
                }
                RoomShortDetails roomDetails = roomDetailsResponse.getRoomDetails();
                if (roomDetails == null) {
                    new IllegalStateException("decodeShortRoomDetails is null.");
                } else if (roomDetails.isAuthRequired() && isGuestJoin) {
                    startActivity(new Intent(this, OTPLoginActivity.class));
                    finish();
                } else {
                    AppLogger.log("JoinMeetingActivity", "Starting VidyoActivity for meeting");
                    // Host means the owner id matches the stored id ignoring case; co-host means a
                    // moderator owner who is not this user. Example: owner id 'AB12' and stored id
                    // 'ab12' give host true and co-host false. With a null owner id both stay
                    // false.
                    boolean isHost = false;
                    boolean isCoHost = false;
                    if (ownerDetails.getUserId() != null) {
                        if (ownerDetails.getUserId().equalsIgnoreCase(this.userPrefs.getUserId())) {
                            isHost = true;
                        }
                        isCoHost = !roomDetailsResponse.getOwnerDetails().getUserId().equalsIgnoreCase(this.userPrefs.getUserId())
                                && roomDetailsResponse.getOwnerDetails().isModerator();
                    }

                    // The display name combines the entered name with the room code and name
                    // through HelperUtility.
                    String roomCode = roomDetails.getRoomCode();
                    String roomName = roomDetails.getRoomName();
                    String displayName = HelperUtility.formatDisplayName(getDisplayName(), roomCode, roomName);
                    Conference.Params params = new Conference.Params();
                    params.displayName = displayName;
                    params.extraInfo = this.extraText;
                    params.isRejoin = false;
                    params.isHost = isHost;
                    params.isCoHost = isCoHost;
                    // The host passes its own stored id and everyone else passes the owner's id,
                    // so for the host both agree ignoring case.
                    params.hostUserId = isHost ? this.userPrefs.getUserId() : ownerDetails.getUserId();
                    if (roomDetails.getAdvanceOptions() != null) {
                        // When the room mutes audio, audio is not allowed. The user starts muted
                        // when the room mutes audio or they chose not to connect audio. Without
                        // advance options, the switch alone decides.
                        params.isAudioAllowed = !roomDetails.getAdvanceOptions().isAudioMuted();
                        params.isAudioMuted = roomDetails.getAdvanceOptions().isAudioMuted()
                                || this.dontConnectAudioSwitch.isChecked();
                        params.isLobbyEnabled = roomDetails.getAdvanceOptions().isLobbyEnabled();
                        params.isRecordingEnabled = roomDetails.getAdvanceOptions().isRecordingEnabled();
                    } else {
                        params.isAudioMuted = this.dontConnectAudioSwitch.isChecked();
                    }
                    // The turn-off-video switch is inverted into enableVideo.
                    params.enableVideo = !isVideoMuted;
                    // Only link joins pass the typed link; in id mode meetingLink keeps its
                    // default.
                    if (!this.isMeetingIdMode) {
                        params.meetingLink = getFilteredMeetingId();
                    }
                    params.isFromJoinScreen = true;
                    params.isFromCalendar = false;
                    params.isGuestJoin = isGuestJoin;
                    // A pin-enabled room has to carry its pin or requireNonNull throws; the same
                    // pin fills both roomPin and meetingPin.
                    if (roomDetails.isPinEnabled()) {
                        String roomPin = roomDetails.getPin();
                        Objects.requireNonNull(roomPin);
                        params.roomPin = roomPin;
                        String pin = roomDetails.getPin();
                        Objects.requireNonNull(pin);
                        params.meetingPin = pin;
                    }
                    // requireNonNull makes a missing room token throw NullPointerException, and
                    // this branch has no catch around it.
                    String roomToken = roomDetails.getRoomToken();
                    Objects.requireNonNull(roomToken);
                    params.roomToken = roomToken;
                    // An empty room meeting id leaves params.meetingId at its default.
                    if (!TextUtils.isEmpty(roomDetails.getMeetingId())) {
                        String roomMeetingId = roomDetails.getMeetingId();
                        Objects.requireNonNull(roomMeetingId);
                        params.meetingId = roomMeetingId;
                    }
                    // Guests pass the stored token as it is, which is empty or null for them.
                    params.sessionToken = this.userPrefs.getAuthToken();
                    String ownerName = ownerDetails.getName();
                    Objects.requireNonNull(ownerName);
                    params.ownerName = ownerName;
                    params.isAuthRequired = roomDetails.isAuthRequired();
                    params.roomId = roomDetails.getRoomId();
                    params.roomType = roomDetails.getRoomType();
                    // A null stream-enabled flag counts as disabled.
                    if (roomDetails.getStreamInfo() != null) {
                        params.streamUrl = roomDetails.getStreamInfo().getStreamUrl();
                        params.streamKey = roomDetails.getStreamInfo().getStreamKey();
                        Boolean isStreamEnabled = roomDetails.getStreamInfo().getStreamEnabled();
                        params.isStreamEnabled = isStreamEnabled != null ? isStreamEnabled : false;
                    }
                    if (roomDetails.getRoomConfig() != null) {
                        params.roomMode = roomDetails.getRoomConfig().mode;
                    }
                    // With extra details, parent id, key and name are copied from them and the
                    // conference id and pin come from the room's parent meeting fields. Without
                    // them the room's own meeting id and pin are used as conference id and pin.
                    if (roomDetailsResponse.getExtraDetails() != null) {
                        roomExtraDetails = roomDetailsResponse.getExtraDetails();
                        params.parentRoomId = roomExtraDetails.getRoomId();
                        params.parentRoomKey = roomExtraDetails.getRoomKey();
                        params.parentRoomName = roomExtraDetails.getRoomName();
                        params.conferenceId = roomDetails.getParentMeetingId();
                        params.conferencePin = roomDetails.getParentPin();
                    } else {
                        params.conferenceId = roomDetails.getMeetingId();
                        params.conferencePin = roomDetails.getPin();
                    }
                    // Tags the params with this call site; the share branch uses its own tag.
                    params.source = "JoinMeetingActivity#startVidyoActivity()";
                    Conference.start(this, params);
                }
            } else {
                MessageUtils.showAlert(this, getString(R.string.oops_could_not_join_meeting));
            }
        } else if (!(roomDetailsResponse.getOwnerDetails() == null || roomDetailsResponse.getRoomDetails() == null)) {
            try {
                AppLogger.log("JoinMeetingActivity", "Starting VidyoActivity for screenshare");
                RoomOwnerDetails shareOwnerDetails = roomDetailsResponse.getOwnerDetails();
                boolean isShareHost = false;
                boolean isShareCoHost = false;
                if (shareOwnerDetails == null) {
                    new IllegalStateException("decodeShortOwnerDetails is null.");
                    return;
                }
                RoomShortDetails shareRoomDetails = roomDetailsResponse.getRoomDetails();
                if (shareRoomDetails == null) {
                    new IllegalStateException("decodeShortRoomDetails is null.");
                    return;
                }

                // Room fields are saved to UserPreferences first because the display name below
                // reads room code and name back from there.
                this.userPrefs.setRoomName(shareRoomDetails.getRoomName());
                this.userPrefs.setRoomCode(shareRoomDetails.getRoomCode());
                this.userPrefs.setRoomKey(shareRoomDetails.getRoomKey());
                this.userPrefs.setRoomPort(shareRoomDetails.getRoomPort());
                this.userPrefs.setRoomHost(shareRoomDetails.getRoomHost());
                this.userPrefs.setRoomId(shareRoomDetails.getRoomId());
                // Host uses a case-insensitive id match, while the co-host check below compares
                // ids exactly and also needs the owner to be a moderator.
                if (shareOwnerDetails.getUserId().equalsIgnoreCase(this.userPrefs.getUserId())) {
                    isShareHost = true;
                }
                if (!roomDetailsResponse.getOwnerDetails().getUserId().equals(this.userPrefs.getUserId()) && shareOwnerDetails.isModerator()) {
                    isShareCoHost = true;
                }
                // Analytics fall back to the room id when the room has no meeting id.
                String trackedMeetingId = shareRoomDetails.getMeetingId();
                boolean isEmpty = trackedMeetingId.isEmpty();
                if (isEmpty) {
                    trackedMeetingId = shareRoomDetails.getRoomId();
                }
                AnalyticsTracker.getInstance().trackEvent("Share Screen", "Share Screen Started", "success", "app_event", "", "", trackedMeetingId, "");
                // Room, owner and host flag are also kept in ShareScreenDataStore, in addition to
                // the Params.
                ShareScreenDataStore.getInstance().saveRoomDetails(shareRoomDetails, shareOwnerDetails, isShareHost);
                // The display name comes from the stored first and last names, because the name
                // field is hidden in share mode.
                String fullName = HelperUtility.getFullName(userPrefs.getFirstName(), userPrefs.getLastName(), this);
                String shareDisplayName = HelperUtility.formatDisplayName(fullName, userPrefs.getRoomCode(), userPrefs.getRoomName());
                boolean isAudioAllowed = true;
                // Video stays off unless advance options exist and do not mute video; no options
                // at all give enableVideo false.
                boolean isShareVideoMuted = (shareRoomDetails.getAdvanceOptions() == null || shareRoomDetails.getAdvanceOptions().isVideoMuted());
                Conference.Params shareParams = new Conference.Params();
                shareParams.displayName = shareDisplayName;
                shareParams.isHost = isShareHost;
                shareParams.isCoHost = isShareCoHost;
                shareParams.hostUserId = isShareHost ? this.userPrefs.getUserId() : shareOwnerDetails.getUserId();
                shareParams.isAudioMuted = false;
                shareParams.enableVideo = !isShareVideoMuted;
                shareParams.isScreenShare = true;
                shareParams.roomPin = "";
                Objects.requireNonNull(this.userPrefs);
                // isFromJoinScreen and isFromCalendar are set only when a meeting_id is stored in
                // preferences; otherwise Params keeps its defaults for both.
                if (!TextUtils.isEmpty(UserPreferences.sharedPreferences.getString("meeting_id", ""))) {
                    shareParams.isFromJoinScreen = true;
                    shareParams.isFromCalendar = false;
                }
                // Audio is allowed unless the room options mute it, yet the sharer is never
                // started muted on this path.
                if (shareRoomDetails.getAdvanceOptions() != null) {
                    if (shareRoomDetails.getAdvanceOptions().isAudioMuted()) {
                        isAudioAllowed = false;
                    }
                    shareParams.isAudioAllowed = isAudioAllowed;
                    shareParams.isAudioMuted = false;
                    shareParams.isLobbyEnabled = shareRoomDetails.getAdvanceOptions().isLobbyEnabled();
                    shareParams.isRecordingEnabled = shareRoomDetails.getAdvanceOptions().isRecordingEnabled();
                }
                if (shareRoomDetails.isPinEnabled()) {
                    String pin = shareRoomDetails.getPin();
                    Objects.requireNonNull(pin);
                    shareParams.meetingPin = pin;
                }
                String shareRoomToken = shareRoomDetails.getRoomToken();
                Objects.requireNonNull(shareRoomToken);
                shareParams.roomToken = shareRoomToken;
                if (!TextUtils.isEmpty(shareRoomDetails.getMeetingId())) {
                    String shareMeetingId = shareRoomDetails.getMeetingId();
                    Objects.requireNonNull(shareMeetingId);
                    shareParams.meetingId = shareMeetingId;
                }
                shareParams.sessionToken = this.userPrefs.getAuthToken();
                // Screen share passes an empty link and the response's session info, which the
                // normal join does not set.
                shareParams.meetingLink = "";
                String shareOwnerName = shareOwnerDetails.getName();
                Objects.requireNonNull(shareOwnerName);
                shareParams.ownerName = shareOwnerName;
                shareParams.sessionInfo = roomDetailsResponse.getSessionInfo();
                // Same parent-room mapping as the normal join.
                if (roomDetailsResponse.getExtraDetails() != null) {
                    RoomExtraDetails shareExtraDetails = roomDetailsResponse.getExtraDetails();
                    shareParams.parentRoomId = shareExtraDetails.getRoomId();
                    shareParams.parentRoomKey = shareExtraDetails.getRoomKey();
                    shareParams.parentRoomName = shareExtraDetails.getRoomName();
                    shareParams.conferenceId = shareRoomDetails.getParentMeetingId();
                    shareParams.conferencePin = shareRoomDetails.getParentPin();
                } else {
                    shareParams.conferenceId = shareRoomDetails.getMeetingId();
                    shareParams.conferencePin = shareRoomDetails.getPin();
                }
                shareParams.source = shareScreenSource;
                Conference.start(this, shareParams);

            } catch (Exception e) {
                e.printStackTrace();
                MessageUtils.showAlert(this, getString(R.string.oops_could_not_join_meeting));
            }
        }
    }

    /**
     * Dispatches on view id for the four controls registered with this listener in onCreate: back,
     * mode toggle, join button and captcha refresh.
     */
    @Override
    public void onClick(View view) {
        String emptyText = "";
        int id = view.getId();
        if (id == R.id.id_back) {
            HelperUtility.hideKeyboard(this);
            onBackPressed();
        } else if (id == R.id.join_with_personal_link) {
            HelperUtility.hideKeyboard(this);
            if (this.isMeetingIdMode) {
                this.isMeetingIdMode = false;
                this.personalLinkToggle.setText(getResources().getString(R.string.join_meeting_with_id));
                this.meetingLinkEditText.setText(emptyText);
                this.meetingLinkEditText.setHint(getResources().getString(R.string.meeting_link));
                this.meetingLinkEditText.setInputType(144);
                this.meetingLinkEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_meeting_url_length))});
            } else {
                this.isMeetingIdMode = true;
                this.personalLinkToggle.setText(getResources().getString(R.string.join_with_a_meeting_link));
                this.meetingLinkEditText.setHint(getResources().getString(R.string.meeting_id));
                this.meetingLinkEditText.setInputType(2);
                this.meetingLinkEditText.setText(emptyText);
                // Places the cursor at the end of the now empty field.
                this.meetingLinkEditText.setSelection(this.meetingLinkEditText.length());
                this.meetingLinkEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_meeting_id_length))});
            }
        } else if (id == R.id.btn_joinmeeting) {
            HelperUtility.hideKeyboard(view);
            // Remember-me applies only to guests; signed-in users keep their account name.
            if (TextUtils.isEmpty(this.userPrefs.getAuthToken())) {
                // Stores the typed name and the switch state through the shared editor, committing
                // each write; an unchecked switch clears any remembered user.
                if (this.rememberMeSwitch.isChecked()) {
                    UserPreferences userPreferences = this.userPrefs;
                    String userName = this.userNameEditText.getText().toString();
                    Objects.requireNonNull(userPreferences);
                    UserPreferences.editor.putString("meetingusername", userName);
                    UserPreferences.editor.commit();
                    UserPreferences rememberPreferences = this.userPrefs;
                    Boolean rememberMe = Boolean.valueOf(this.rememberMeSwitch.isChecked());
                    Objects.requireNonNull(rememberPreferences);
                    UserPreferences.editor.putBoolean("isFirstTimeGroupOTT", rememberMe);
                    UserPreferences.editor.commit();
                } else {
                    this.userPrefs.clearRememberedUser();
                }
            }
            if (this.captchaLayout.getVisibility() == View.VISIBLE) {
                // A captcha is shown, so it has to be verified before joining.
                this.captchaText = this.captchaCodeEditText.getText().toString();
                // The body carries captchaId and captchaText; a JSONException from put is only
                // printed, and the request still goes out.
                JSONObject captchaObject = new JSONObject();
                try {
                    captchaObject.put("captchaId", this.captchaId);
                    captchaObject.put("captchaText", this.captchaText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JoinMeetingViewModel joinMeetingViewModel = this.viewModel;
                Objects.requireNonNull(joinMeetingViewModel);
                Intrinsics.checkNotNullParameter(captchaObject, "verifyCaptchaObj");
                // The verify call gets its NetworkUtility from the view model's application rather
                // than from the activity.
                NetworkUtility networkUtility = NetworkUtility.getInstance(joinMeetingViewModel.getApplication());
                Objects.requireNonNull(networkUtility);
                RequestBody body = RequestBody.create(captchaObject.toString(), MediaType.parse("application/json; charset=utf-8"));
                CaptchaVerifyCall captchaVerifyCall = new CaptchaVerifyCall(networkUtility, body);
                // The call runs on the io scheduler and its result is delivered on the main thread
                // to the view model's success and error consumers, not to this activity.
                Disposable disposable = Single.fromCallable(captchaVerifyCall)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CaptchaVerifySuccessConsumer<>(joinMeetingViewModel),
                                new CaptchaVerifyErrorConsumer<>(joinMeetingViewModel));
                Intrinsics.checkNotNullExpressionValue(disposable, "NetworkUtility.getInstan…     }\n                })");
                // The subscription is kept in the view model's disposables collection instead of
                // by the activity.
                joinMeetingViewModel.disposables.add(disposable);
            } else {
                // Join without captcha: the filtered input is also kept in meetingUrl, which the
                // empty check below reads.
                String filteredMeetingId = getFilteredMeetingId();
                this.meetingUrl = filteredMeetingId;
                // In link mode an all-digit entry is rejected, e.g. '1234567890' typed as a link
                // shows the url validation alert; id mode skips the test, which also keeps matches
                // from running on a null id.
                if (this.isMeetingIdMode || !filteredMeetingId.matches("\\d+")) {
                    // Share starts are tracked with the meeting id parsed from the link when it
                    // contains meetingId, else with the raw input.
                    if (this.isFromShareScreen) {
                        if (this.meetingUrl != null && this.meetingUrl.contains("meetingId")) {
                            String sharedMeetingId = HelperUtility.parseMeetingUrl(this.meetingUrl).meetingId;
                            AnalyticsTracker.getInstance().trackEvent("Share Screen", "Share Screen Start", "success", "app_event", "", "", sharedMeetingId, "");
                        } else {
                            AnalyticsTracker.getInstance().trackEvent("Share Screen", "Share Screen Start", "success", "app_event", "", "", this.meetingUrl, "");
                        }
                    }
                    this.captchaText = !TextUtils.isEmpty(this.captchaCodeEditText.getText().toString())
                            ? this.captchaCodeEditText.getText().toString() : emptyText;
                    HelperUtility.hideKeyboard(this);
                    // Name and input are both required; when both are missing the name message is
                    // the one shown.
                    if (TextUtils.isEmpty(this.meetingUrl) || TextUtils.isEmpty(this.userNameEditText.getText().toString().trim())) {
                        MessageUtils.showSnackbar(this, this.parentLayout,
                                0, TextUtils.isEmpty(this.userNameEditText.getText().toString().trim()) ? getString(R.string.join_meeting_empty_name) : getString(R.string.meeting_url_empty), getString(R.string.sso_button_ok), EmptyDialogClickListener.INSTANCE).show();
                        return;
                    } else if (HelperUtility.isValidPin(this.meetingPinEditText.getText().toString())) {
                        try {
                            // The raw field, not the filtered value, decides emptiness here; any
                            // exception while joining shows the url validation message.
                            if (!this.meetingLinkEditText.getText().toString().isEmpty()) {
                                joinWithMeetingId(getFilteredMeetingId());
                            } else {
                                MessageUtils.showMessage(this, getString(R.string.meeting_url_validation));
                            }
                        } catch (Exception e) {
                            MessageUtils.showMessage(this, getString(R.string.meeting_url_validation));
                            e.printStackTrace();
                        }
                    } else {
                        // A rejected pin is cleared and join stays disabled until
                        // setJoinEnabled(true) is called again; the dialog uses this activity as
                        // callback, whose onNoOp does nothing.
                        this.meetingPinEditText.getText().clear();
                        setJoinEnabled(false);
                        MessageUtils.showDialog(this, getString(R.string.incorrect_password), this);
                    }
                } else {
                    MessageUtils.showAlert(this, getString(R.string._join_meeting_url_validation));
                    return;
                }
            }
        } else if (id == R.id.captcha_refresh) {
            // Refresh sends only the current captchaId to the view model.
            JSONObject refreshObject = new JSONObject();
            try {
                refreshObject.put("captchaId", this.captchaId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.viewModel.refreshCaptcha(refreshObject);
        }
    }

    /**
     * Builds the screen in an order the later steps rely on: preferences first, then views and
     * switches, then listeners, then prefilled text and observers.
     */
    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String emptyText = "";
        // Only non-tablet devices get a requested orientation set here.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(1);
        }
        // Preferences are created before anything below reads them.
        this.userPrefs = new UserPreferences(this);
        viewModel = new ViewModelProvider(this).get(JoinMeetingViewModel.class);
        if (getIntent() != null) {
            this.isFromShareScreen = getIntent().getBooleanExtra("isFromShareScreen", false);
        }
        TextView titleText = (TextView) findViewById(R.id.title);
        ImageView backImage = (ImageView) findViewById(R.id.id_back);
        titleText.setText(getString(R.string.join_a_meeting));
        this.userNameEditText = (EditText) findViewById(R.id.meeting_user_name);
        this.meetingLinkEditText = (CutCopyPasteEditText) findViewById(R.id.meeting_link);
        this.meetingPinEditText = (EditText) findViewById(R.id.meeting_pin);
        this.joinButton = (Button) findViewById(R.id.btn_joinmeeting);
        this.joinButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        this.parentLayout = (ConstraintLayout) findViewById(R.id.parentLayout);
        this.errorText = (TextView) findViewById(R.id.tv_error);
        RelativeLayout dontConnectAudioLayout = (RelativeLayout) findViewById(R.id.rl_dontConnectAudio);
        RelativeLayout turnOffVideoLayout = (RelativeLayout) findViewById(R.id.rl_turnOffVideo);
        this.dontConnectAudioSwitch = (SwitchCompat) findViewById(R.id.dont_connect_audio);
        this.turnOffVideoSwitch = (SwitchCompat) findViewById(R.id.turn_off_video);
        SwitchCompat videoSwitch = this.turnOffVideoSwitch;
        boolean videoOff = false;
        // Switches show the inverse of the stored preferences: video disabled checks
        // turn-off-video, audio disabled checks don't-connect-audio.
        if (!userPrefs.isVideoEnabled()) {
            videoOff = true;
        }
        videoSwitch.setChecked(videoOff);
        this.captchaLayout = (RelativeLayout) findViewById(R.id.captcha_layout);
        // The captcha starts hidden; its visibility later decides which path the join button
        // takes.
        this.captchaLayout.setVisibility(View.GONE);
        this.captchaCodeEditText = (EditText) findViewById(R.id.captcha_code);
        this.captchaImage = (ImageView) findViewById(R.id.captcha_image);
        ImageView captchaRefreshImage = (ImageView) findViewById(R.id.captcha_refresh);
        captchaRefreshImage.setOnClickListener(this);
        this.personalLinkToggle = (TextView) findViewById(R.id.join_with_personal_link);
        this.personalLinkToggle.setOnClickListener(this);
        this.dontConnectAudioSwitch.setChecked(!this.userPrefs.isAudioEnabled());
        RelativeLayout rememberMeLayout = (RelativeLayout) findViewById(R.id.rl_remember_me);

        LinearLayout joinOptionLayout = (LinearLayout) findViewById(R.id.ll_join_option);
        this.rememberMeSwitch = (SwitchCompat) findViewById(R.id.remember_me);
        this.rememberMeSwitch.setChecked(this.userPrefs.isRememberMe());

        // Share mode relabels title and button and hides the join options and the name field.
        if (this.isFromShareScreen) {
            titleText.setText(getString(R.string.share_screen_title));
            this.joinButton.setText(getString(R.string.share_screen_title));
            joinOptionLayout.setVisibility(View.GONE);
            this.userNameEditText.setVisibility(View.GONE);
        }
        dontConnectAudioLayout.setOnClickListener(new DontConnectAudioClickListener(this));
        turnOffVideoLayout.setOnClickListener(new TurnOffVideoClickListener(this));
        this.rememberMeSwitch.setOnCheckedChangeListener(new RememberMeCheckedListener(this));
        this.dontConnectAudioSwitch.setOnCheckedChangeListener(new DontConnectAudioCheckedListener(this));
        this.turnOffVideoSwitch.setOnCheckedChangeListener(new TurnOffVideoCheckedListener(this));
        // Remember-me is offered only when no auth token is stored.
        if (TextUtils.isEmpty(this.userPrefs.getAuthToken())) {
            rememberMeLayout.setVisibility(View.VISIBLE);
        } else {
            rememberMeLayout.setVisibility(View.GONE);
        }
        rememberMeLayout.setOnClickListener(new RememberMeClickListener(this));
        // Focus goes to the input field and the keyboard is opened 200 ms later by a posted
        // runnable.
        this.meetingLinkEditText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        new Handler().postDelayed(new ShowKeyboardRunnable(inputMethodManager), 200);
        // The screen starts in id mode with the id length limit; the formatter mask below
        // describes the layout getFilteredMeetingId strips.
        this.meetingLinkEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_meeting_id_length))});
        this.meetingIdFormatter = new MeetingIdFormatter("### ### ####");
        // Watchers are attached before the name and link fields are filled below, so they also see
        // the prefilled text.
        this.meetingLinkEditText.addTextChangedListener(new MeetingLinkTextWatcher(this));
        this.meetingPinEditText.addTextChangedListener(new MeetingPinTextWatcher(this));
        this.userNameEditText.setOnFocusChangeListener(new UserNameFocusListener(this));
        this.userNameEditText.setOnEditorActionListener(new UserNameEditorActionListener(this));
        this.userNameEditText.addTextChangedListener(new UserNameTextWatcher(this));
        this.meetingLinkEditText.setOnCutCopyPasteListener(new MeetingLinkCutCopyPasteListener(this));
        // Signed-in users get their account name, locked; guests get the remembered name only when
        // remember-me is on.
        if (!TextUtils.isEmpty(this.userPrefs.getAuthToken())) {
            this.userNameEditText.setText(String.format("%s %s", userPrefs.getFirstName(), userPrefs.getLastName()));
            this.userNameEditText.setEnabled(false);
            this.userNameEditText.setClickable(false);
        } else {
            String rememberedName;
            if (this.userPrefs.isRememberMe()) {
                Objects.requireNonNull(this.userPrefs);
                rememberedName = UserPreferences.sharedPreferences.getString("meetingusername", "");
            } else {
                rememberedName = emptyText;
            }
            this.userNameEditText.setText(rememberedName);
            this.userNameEditText.setEnabled(true);
            this.userNameEditText.setClickable(true);
        }
        this.captchaCodeEditText.addTextChangedListener(new CaptchaTextWatcher(this));
        // The title doubles as the analytics screen name and as the guest test in
        // joinWithMeetingId.
        this.joinTitle = TextUtils.isEmpty(this.userPrefs.getAuthToken()) ? "Join as a Guest" : "Join a Meeting";
        AnalyticsTracker.getInstance().trackScreen(this.joinTitle);
        // Each observer receives this activity and is tied to its lifecycle.
        this.viewModel.meetingState.observe(this, new MeetingStateObserver(this));
        this.viewModel.joinError.observe(this, new JoinErrorObserver(this));

        // A url extra switches to link mode and prefills the link; when the parsed link carries a
        // pin it is filled and join enabled, otherwise focus moves to the pin field and join is
        // disabled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString("url");
            boolean isEmpty = TextUtils.isEmpty(url);
            if (!isEmpty) {
                this.meetingLinkEditText.setInputType(16);
                this.meetingLinkEditText.setFilters(new InputFilter[]
                        {new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_meeting_url_length))});
                this.isMeetingIdMode = false;
                this.personalLinkToggle.setText(getResources().getString(R.string.join_meeting_with_id));
                this.meetingLinkEditText.setText(url);
                this.meetingLinkEditText.setSelection(this.meetingLinkEditText.getText().length());
                HelperUtility.MeetingUrl urlDetails = HelperUtility.parseMeetingUrl(url);
                // For a guest with remember-me on, the name already in the field is saved again;
                // otherwise the guest's field is cleared.
                if (this.userPrefs.isLoggedIn()) {
                    this.userNameEditText.setText(String.format("%s %s", userPrefs.getFirstName(), userPrefs.getLastName()));
                    this.userNameEditText.setEnabled(false);
                } else {
                    if (this.rememberMeSwitch.isChecked()) {
                        UserPreferences userPreferences = this.userPrefs;
                        String userName = this.userNameEditText.getText().toString();
                        Objects.requireNonNull(userPreferences);
                        UserPreferences.editor.putString("meetingusername", userName);
                        UserPreferences.editor.commit();
                    } else {
                        this.userNameEditText.setText("");
                    }
                    this.userNameEditText.setEnabled(true);
                }
                if (!TextUtils.isEmpty(urlDetails.pin)) {
                    this.meetingPinEditText.setText(urlDetails.pin);
                    setJoinEnabled(true);
                } else {
                    this.meetingPinEditText.setText("");
                    this.meetingPinEditText.requestFocus();
                    setJoinEnabled(false);
                }
            }
        }
        this.viewModel.viewState.observe(this, new ViewStateObserver(this));
        this.viewModel.toastState.observe(this, new ToastStateObserver(this));
        if (this.isFromShareScreen) {
            AnalyticsTracker.getInstance().trackScreen("Share Screen");
        }
        this.viewModel.joinState.observe(this, new JoinStateObserver(this));
        this.viewModel.captchaState.observe(this, new CaptchaStateObserver(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by joinMeeting is handled, and only when all three results are
        // present, read in request order.
        if (requestCode == 200 && grantResults.length > 2) {
            boolean cameraGranted = grantResults[0] == 0;
            boolean micGranted = grantResults[1] == 0;
            boolean phoneStateGranted = grantResults[2] == 0;
            // With everything granted, the stored arguments replay joinMeeting, which now passes
            // its own permission check.
            if (cameraGranted && micGranted && phoneStateGranted) {
                AppLogger.log("JoinMeetingActivity", "All permissions granted");
                AnalyticsTracker.getInstance().trackEvent("App Permissions", "Take Pictures and Record Video", "success", "app_event", "", "");
                AnalyticsTracker.getInstance().trackEvent("App Permissions", "Record Audio", "success", "app_event", "", "");
                AnalyticsTracker.getInstance().trackEvent("App Permissions", "Make and Manage Phone Calls", "success", "app_event", "", "");
                joinMeeting(this.captchaId, this.captchaText, this.meetingId, this.meetingPin, this.meetingUrlKey);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("Permissions not granted -> camera = ");
                sb.append(cameraGranted);
                sb.append(" mic = ");
                sb.append(micGranted);
                sb.append(" phonestate = ");
                sb.append(phoneStateGranted);
                AppLogger.log("JoinMeetingActivity", sb.toString());
                String message;
                // When Android allows a rationale for any of the three, it is shown in a dialog
                // whose OK goes to PermissionRationaleListener and whose cancel just closes it;
                // otherwise only a log line is written and the user stays on this screen.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (shouldShowRequestPermissionRationale("android.permission.CAMERA") || shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO") || shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE")) {
                        dismissProgress();
                        String rationale = getString(R.string.allow_permissions);
                        PermissionRationaleListener rationaleListener = new PermissionRationaleListener(this);
                        new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(getString(R.string.dialog_button_ok), rationaleListener).setNegativeButton(getString(R.string.cancel), null).create().show();
                        return;
                    }
                    message = "Permissions rationale can not be shown";
                } else {
                    message = "Permissions not granted for below marshmallow case";
                }
                AppLogger.log("JoinMeetingActivity", message);
            }
        }
    }

    /**
     * Layout resource this screen reports to its base activity.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_join_meeting;
    }

    /**
     * A disabled join button is dimmed to half opacity as well as made unclickable.
     */
    public final void setJoinEnabled(boolean enabled) {
        if (enabled) {
            this.joinButton.setClickable(true);
            this.joinButton.setEnabled(true);
            this.joinButton.setAlpha(1.0f);
            return;
        }
        this.joinButton.setClickable(false);
        this.joinButton.setEnabled(false);
        this.joinButton.setAlpha(0.5f);
    }

    /**
     * Resolves the input into a short-url hash and a meeting id, then calls joinMeeting and
     * records analytics. In id mode the entered id is the meeting id and there is no hash; in link
     * mode both come from parsing the field text, and at least one has to be non-empty. Labels
     * depend on the guest or signed-in title and on whether a meeting id was found, which wins
     * over the hash.
     */
    public final void joinWithMeetingId(String enteredMeetingId) {
        String urlHash;
        String meetingId;
        if (this.isMeetingIdMode) {
            urlHash = null;
            meetingId = enteredMeetingId;
        } else {
            HelperUtility.MeetingUrl urlDetails = HelperUtility.parseMeetingUrl(this.meetingLinkEditText.getText().toString());
            urlHash = urlDetails.meetId;
            meetingId = urlDetails.meetingId;
        }
        if (TextUtils.isEmpty(urlHash) && TextUtils.isEmpty(meetingId)) {
            MessageUtils.showMessage(this, getString(R.string.meeting_url_validation));
        } else {
            joinMeeting(this.captchaId, this.captchaText, urlHash, this.meetingPinEditText.getText().toString(), meetingId);
            // Analytics run after the join call and inside a try, so a tracking error never stops
            // a join already sent.
            try {
                if (!this.isFromShareScreen) {
                    String onText = " On";
                    String offText = " Off";
                    // Each event reports the switch states as ' On' or ' Off' next to their
                    // labels, together with the entered value rather than the parsed one.
                    if (!(TextUtils.isEmpty(meetingId))) {
                        if (this.joinTitle.equals("Join as a Guest")) {
                            AnalyticsTracker.getInstance().trackEvent(this.joinTitle, "Join as Guest with Meeting ID", "success", "app_event", "/api/shorturl/roomdetails", "", enteredMeetingId, this.dontConnectAudioSwitch.isChecked() ? onText : offText, getString(R.string.dont_connect_to_audio), this.turnOffVideoSwitch.isChecked() ? onText : offText, getString(R.string.meeting_turn_off_my_video));
                        } else {
                            AnalyticsTracker.getInstance().trackEvent(this.joinTitle, "Join with Meeting ID", "success", "app_event", "/api/shorturl/roomdetails/host", "", enteredMeetingId, this.dontConnectAudioSwitch.isChecked() ? onText : offText, getString(R.string.dont_connect_to_audio), this.turnOffVideoSwitch.isChecked() ? onText : offText, getString(R.string.meeting_turn_off_my_video));
                        }
                    } else if (!TextUtils.isEmpty(urlHash)) {
                        if (this.joinTitle.equals("Join as a Guest")) {
                            AnalyticsTracker.getInstance().trackEvent(this.joinTitle, "Join as Guest with URL", "success", "app_event", "/api/shorturl/roomdetails", "", enteredMeetingId, this.dontConnectAudioSwitch.isChecked() ? onText : offText, getString(R.string.dont_connect_to_audio), this.turnOffVideoSwitch.isChecked() ? onText : offText, getString(R.string.meeting_turn_off_my_video));
                        } else {
                            AnalyticsTracker.getInstance().trackEvent(this.joinTitle, "Join with URL", "success", "app_event", "/api/shorturl/roomdetails/host", "", enteredMeetingId, this.dontConnectAudioSwitch.isChecked() ? onText : offText, getString(R.string.dont_connect_to_audio), this.turnOffVideoSwitch.isChecked() ? onText : offText, getString(R.string.meeting_turn_off_my_video));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guests get a space and the guest label appended, so a typed ' Sam ' becomes 'Sam' followed
     * by the label; signed-in users send the trimmed field text alone.
     */
    public final String getDisplayName() {
        return !TextUtils.isEmpty(this.userPrefs.getAuthToken()) ? this.userNameEditText.getText().toString().trim() : this.userNameEditText.getText().toString().trim() + " " + getString(R.string.guest_label);
    }

    /**
     * Skipped once the activity is finishing; dismiss failures are logged, not thrown.
     */
    public void dismissProgress() {
        if (!isFinishing()) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * MessageUtils callback used by the incorrect-pin dialog; it takes no action.
     */
    @Override
    public void onNoOp() {
    }

    /**
     * Back always leaves this screen for a fresh start screen. Logged-in users go to the
     * dashboard, where FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing
     * dashboard. Guests go to the introduction screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (!TextUtils.isEmpty(this.userPrefs.getAuthToken())) {
            intent = new Intent(this, NewDashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, IntroductionActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Cancelling a dialog this activity listens to also closes the progress dialog; unlike
     * dismissProgress it does not check isFinishing.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up button behaves like back.
        if (menuItem.getItemId() == android.R.id.home) {
            HelperUtility.hideKeyboard(this);
            onBackPressed();
        }
        // Super still runs for every item, including home.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the user to OTP login and closes this screen.
     */
    @Override
    public void onLoginRequired() {
        startActivity(new Intent(this, OTPLoginActivity.class));
        finish();
    }
}
