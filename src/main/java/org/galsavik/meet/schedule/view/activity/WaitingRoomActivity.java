/*
 * Shows the screen a user sees while waiting to be let into a meeting, polls the server for room
 * details, and starts the conference once access is granted. onCreate copies the launch extras
 * into fields, wires view-model observers, fills the views and starts fetchRoomDetails, whose
 * polled results reach RoomDetailsObserver through a LiveData. A host-accepted event from the
 * event bus restarts polling. onAdminApproved then either starts the conference directly or shows
 * a join dialog, whose callbacks pick video on or off. Leaving by back or the leave button sends a
 * stop-waiting request at most once, and only when the user is not waiting for the host to join.
 */
package org.galsavik.meet.schedule.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.galsavik.rilconferences.R;

import app.core.features.auth.ui.activity.AppBaseActivity;
import app.main.core.dashboard.ui.home.bus.ChatBadgeBus;
import meeting.client.core.conference.room.events.RoomEventListener;
import meeting.client.core.dialogs.MeetingJoinNavigator;
import meeting.client.core.events.host.HostAcceptedEvent;
import app.main.core.network.AnalyticsTracker;
import app.main.core.network.NetworkUtility;
import meeting.client.core.network.StopWaitingRequest;
import app.main.core.common.utils.AppLogger;
import org.galsavik.meet.common.utilities.HelperUtility;
import app.main.core.common.utils.UserPreferences;
import app.main.core.common.ui.MessageUtils;
import app.meeting.core.join.model.RoomDetailsResponse;
import app.meeting.core.join.model.RoomExtraDetails;
import app.meeting.core.join.model.RoomOwnerDetails;
import app.meeting.core.join.model.RoomShortDetails;
import meeting.client.core.waitingroom.view.observers.RoomDetailsObserver;
import meeting.client.core.waitingroom.view.observers.RoomStateObserver;
import meeting.client.core.waitingroom.view.observers.ShareStateObserver;
import meeting.client.core.waitingroom.view.observers.StopWaitingCallback;
import app.meeting.core.join.viewmodel.JoinMeetingViewModel;
import app.meeting.core.join.viewmodel.RoomDetailsErrorConsumer;
import app.meeting.core.join.viewmodel.RoomDetailsPollFunction;
import app.meeting.core.join.viewmodel.RoomDetailsPollPredicate;
import app.meeting.core.join.viewmodel.RoomDetailsPollUntil;
import app.meeting.core.join.viewmodel.RoomDetailsResultConsumer;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.libraries.events.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.galsavik.meet.schedule.model.LegacyConnect;
import org.galsavik.meet.schedule.model.MeetingAdvanceOptions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the listener for the join dialog and message dialogs, so dialog answers come back
 * through the overridden callbacks below.
 */
public class WaitingRoomActivity extends AppBaseActivity implements View.OnClickListener, MessageUtils.MessageCallback, RoomEventListener {

    public static final int DEFAULT_STATE = 0;

    public boolean isFromJoinMeeting;
    public TextView meetingIdView;
    public TextView waitingRoomMessageView;
    public TextView meetingNameView;
    public TextView meetingStartDateTimeView;
    public String meetingId;
    public UserPreferences sessionPrefs;
    public JoinMeetingViewModel viewModel;
    public boolean startShare;
    public boolean isWaitToJoinHost;
    public boolean isWaitingRoom;
    public boolean isVideoEnabled;
    /**
     * Read by joinRoomImmediately and joinRoomNormally, so it must hold the approved response
     * before the join dialog calls back.
     */
    public RoomDetailsResponse roomDetails;
    public boolean autoJoin;
    public String accessToken;
    /**
     * Only the value 468 makes onMessageDialogConfirmed do anything.
     */
    public int pendingRequestCode;
    /**
     * Set just before the stop-waiting request is sent, so repeated back presses send it only once
     * per activity instance.
     */
    public boolean stopWaitingSent;
    public String userId = "";
    public String userName = "";
    public String extension = "";
    public String hash = "";
    public String baseUrl = "";
    public String pin = "";
    public String topic = "";
    public boolean isAudioEnabled = false;
    public boolean isMuteOnEntry = false;
    public boolean isWebinar = false;
    public String scheduledStartTime = "";
    /**
     * Keeps repeated approvals from stacking join dialogs; cleared again in
     * joinMeetingDialogDismiss.
     */
    public boolean isJoinPromptShown = false;
    public LegacyConnect legacyConnect = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("WaitingRoomActivity", "onCreate()");
        if (getIntent().getExtras() != null) {
            // Bundle.getString returns null for an absent key, so these string fields can become
            // null even though they start as empty strings; later checks use TextUtils.isEmpty or
            // null tests for that reason.
            userId = getIntent().getExtras().getString("userId");
            isMuteOnEntry = getIntent().getExtras().getBoolean("isMuteOnEntry", false);
            baseUrl = getIntent().getExtras().getString("baseUrl");
            hash = getIntent().getExtras().getString("hash");
            extension = getIntent().getExtras().getString("extension");
            userName = getIntent().getExtras().getString("userName");
            pin = getIntent().getExtras().getString("pin");
            topic = getIntent().getExtras().getString("topic");
            isWaitToJoinHost = getIntent().getExtras().getBoolean("isWaitToJoinHost", false);
            if (getIntent().getExtras().containsKey("isAudioEnabled")) {
                isAudioEnabled = getIntent().getExtras().getBoolean("isAudioEnabled", false);
            }
            isVideoEnabled = getIntent().getExtras().getBoolean("isVideoEnabled", false);
            isFromJoinMeeting = getIntent().getExtras().getBoolean("isFromJoinMeeting", false);
            startShare = getIntent().getExtras().getBoolean("start_share", false);
            isWebinar = getIntent().getExtras().getBoolean("isWebinar", false);
            scheduledStartTime = getIntent().getExtras().getString("scheduledStartTime");
            isWaitingRoom = getIntent().getExtras().getBoolean("isWaitingRoom", false);
            legacyConnect = getIntent().getExtras().getParcelable("legacyConnect");
        }
        // Falls back to the stored base URL when the extras gave none or an empty one; if nothing
        // is stored, the result is "".
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = UserPreferences.sharedPreferences.getString("base_url", "");
        }
        sessionPrefs = new UserPreferences(this);
        // The observers are attached before fetchRoomDetails runs, so state changes from the first
        // poll are not missed.
        viewModel = new ViewModelProvider(this).get(JoinMeetingViewModel.class);
        viewModel.shareState.observe(this, new ShareStateObserver(this));
        viewModel.roomState.observe(this, new RoomStateObserver(this));

        meetingIdView = findViewById(R.id.meetingId);
        waitingRoomMessageView = findViewById(R.id.waitingRoomMessage);
        meetingNameView = findViewById(R.id.meetingName);
        meetingStartDateTimeView = findViewById(R.id.meetingStartDateTime);
        findViewById(R.id.LeaveMeeting).setOnClickListener(this);
        // The extension is shown formatted with a space character as separator; with no extension
        // and a host wait, the field is blanked instead.
        if(!TextUtils.isEmpty(extension)) {
            meetingIdView.setText(HelperUtility.formatMeetingId(extension, (char)32));
        } else if(isWaitToJoinHost) {
            meetingIdView.setText("");
        }
        // Must run after the findViewById calls above, because updateViews writes into those
        // views.
        updateViews();
        fetchRoomDetails();
        AnalyticsTracker.getInstance().trackScreen("WAITING ROOM");
    }

    /**
     * Builds the lookup request from the current fields, cancels any poll already running on the
     * view model, and starts a new repeating request. Each call feeds a fresh LiveData that
     * RoomDetailsObserver watches. Extension and hash are sent only when non-empty, but pin, name
     * and user id are sent whenever they are non-null, even if empty. For example, extension
     * "123", hash null, pin "", name "Ana" and user id null give
     * {"extension":"123","pin":"","memberName":"Ana"}.
     */
    public final void fetchRoomDetails() {
        JoinMeetingViewModel model = viewModel;
        String roomHash = hash;
        String roomPin = pin;
        String roomExtension = extension;
        String memberName = userName;
        String memberId = userId;
        UserPreferences preferences = new UserPreferences(model.getApplication());
        MutableLiveData data = new MutableLiveData<>();
        JSONObject request = new JSONObject();
        try {
            if (!TextUtils.isEmpty(roomExtension)) {
                request.put("extension", roomExtension);
            }
            if (!TextUtils.isEmpty(roomHash)) {
                request.put("hash", roomHash);
            }
            if (roomPin != null) {
                request.put("pin", roomPin);
            }
            if (memberName != null) {
                request.put("memberName", memberName);
            }
            if (memberId != null) {
                request.put("userId", memberId);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        AppLogger.log(model.tag, "fetchRoomDetailsInterval: extension = " + roomExtension + " hash = " + roomHash);
        // Only one room-details subscription is kept alive at a time
        Disposable previousDisposable = model.roomDetailsDisposable;
        if (previousDisposable != null) {
            previousDisposable.dispose();
            model.roomDetailsDisposable = null;
        }
        // The second argument is true only when an auth token is stored. In the chain below, the
        // request runs on the io scheduler; repeatWhen reissues it each time
        // RoomDetailsPollFunction signals; filter drops responses the predicate rejects; and
        // takeUntil ends the poll under RoomDetailsPollUntil's condition.
        Single<RoomDetailsResponse> roomDetailsSingle = NetworkUtility.getInstance(model.getApplication())
                .getRoomDetails(request, !TextUtils.isEmpty(preferences.getAuthToken()), null);
        // Results and errors are delivered to data on the main thread
        model.roomDetailsDisposable = roomDetailsSingle.subscribeOn(Schedulers.io()).toFlowable()
                .repeatWhen(new RoomDetailsPollFunction<>(model))
                .filter(RoomDetailsPollPredicate.INSTANCE)
                .takeUntil(new RoomDetailsPollUntil<>(model))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RoomDetailsResultConsumer<>(data), new RoomDetailsErrorConsumer<>(model, data));
        // Bound to this activity's lifecycle, so results are delivered only while it is active and
        // the observer is removed on destroy.
        data.observe(this, new RoomDetailsObserver(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_waiting_room;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration is tied to the lifecycle so that @Subscribe methods such as
            // hostAcceptedWaitingRoomRequest receive events. A failure is only printed and leaves
            // the screen without bus events.
            EventBus.register(this.getLifecycle(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the response carries room details. Launched from the join flow, it
     * starts the conference at once using the video choice from launch. Otherwise it shows the
     * join dialog, at most once until that dialog is dismissed.
     */
    public final void onAdminApproved(RoomDetailsResponse roomDetailsResponse, boolean autoJoin) {
        RoomShortDetails shortDetails = roomDetailsResponse.getRoomDetails();
        if (shortDetails != null) {
            AnalyticsTracker.getInstance().trackEvent("WAITING ROOM", "Admin Approved","success", "app_event", "", "", "");
            ChatBadgeBus.getInstance().adminApproved.postValue(true);
            if(isFromJoinMeeting) {
                startVidyoActivity(isVideoEnabled, roomDetailsResponse, autoJoin);
            } else if(!isJoinPromptShown) {
                isJoinPromptShown = true;
                MeetingJoinNavigator.showJoinDialog(this, this, false);
            }
        }
    }

    /**
     * Chooses the message in this order: webinar first, then waiting room, then the default
     * wait-for-host text. A webinar shows its start time, formatted as day, month, year and
     * 12-hour time and upper-cased, and hides the meeting name even if a topic was set. Any other
     * meeting always shows the name view, even when the topic is empty.
     */
    public final void updateViews() {
        if(!TextUtils.isEmpty(topic)) {
            meetingNameView.setVisibility(View.VISIBLE);
            meetingNameView.setText(topic);
        }
        if(!isWebinar) {
            if(isWaitingRoom) {
                waitingRoomMessageView.setText(getString(R.string.wait_till_host_allow));
            } else {
                waitingRoomMessageView.setText(getString(R.string.waiting_for_the_host_to_start));
            }
        } else {
            waitingRoomMessageView.setText(getString(R.string.webinar_waiting_for_the_host_to_start));
        }

        if(isWebinar) {
            meetingStartDateTimeView.setVisibility(View.VISIBLE);
            meetingNameView.setVisibility(View.GONE);
            meetingStartDateTimeView.setText(String.format("Starts At: %s", HelperUtility.getCurrentTime(scheduledStartTime, "dd MMM yyyy hh:mm a").toUpperCase()));
        } else {
            meetingStartDateTimeView.setVisibility(View.GONE);
            meetingNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the approved room details into Conference.Params and launches the conference. It
     * returns without launching if owner or room details are missing.
     */
    public final void startVidyoActivity(boolean enableVideo, RoomDetailsResponse roomDetailsResponse, boolean autoJoin) {
        RoomOwnerDetails ownerDetails = roomDetailsResponse.getOwnerDetails();
        RoomShortDetails shortDetails = roomDetailsResponse.getRoomDetails();
        if (ownerDetails == null) {
            new IllegalStateException("decodeShortOwnerDetails is null.");
            return;
        }
        if (shortDetails == null) {
            new IllegalStateException("decodeShortRoomDetails is null.");
            return;
        }
        // Case-insensitive match of the room owner against the signed-in user; a null owner id
        // means not the host.
        boolean isOwner = ownerDetails.getUserId() != null && ownerDetails.getUserId().equalsIgnoreCase(sessionPrefs.getUserId());
        String topic = HelperUtility.buildTopic(userName, shortDetails.getTopic(), shortDetails.getDefaultTopic());
        Conference.Params conferenceParams = new Conference.Params();
        conferenceParams.topic = topic;
        conferenceParams.displayName = userName;
        conferenceParams.isHost = isOwner;
        conferenceParams.startShare = startShare;
        // Both branches yield the owner's id, except that the host case uses the locally stored
        // spelling.
        conferenceParams.hostUserId = isOwner ? sessionPrefs.getUserId() : ownerDetails.getUserId();
        MeetingAdvanceOptions advanceOptions = shortDetails.getAdvanceOptions();
        if (advanceOptions != null) {
            // Audio is on only if the room allows it and the user chose it. For example, allowed
            // false with isAudioEnabled true gives false. Without advance options, the user's
            // choice is used alone, and the two unmute flags keep their defaults.
            conferenceParams.enableAudio = advanceOptions.isAudioAllowed() && isAudioEnabled;
            conferenceParams.autoUnmute = advanceOptions.isAutoUnmute();
            conferenceParams.audioAutoUnmute = advanceOptions.isAudioAutoUnmute();
        } else {
            conferenceParams.enableAudio = isAudioEnabled;
        }
        conferenceParams.enableVideo = enableVideo;
        conferenceParams.roomPin = pin;
        conferenceParams.fromWaitingRoom = true;
        conferenceParams.autoJoin = autoJoin;
        // The password is copied only when the room marks it as enabled; roomKey likewise only
        // when non-empty.
        if (shortDetails.isPasswordEnabled()) {
            conferenceParams.password = shortDetails.getPassword();
        }

        conferenceParams.meetingId = shortDetails.getExtension();
        if (!TextUtils.isEmpty(shortDetails.getRoomKey())) {
            conferenceParams.roomKey = shortDetails.getRoomKey();
        }
        conferenceParams.sessionToken = sessionPrefs.getAuthToken();
        conferenceParams.muteOnEntry = isMuteOnEntry;
        conferenceParams.userUniqueId = ownerDetails.getUniqueId();
        conferenceParams.webinar = shortDetails.isWebinar();
        conferenceParams.waitingRoom = shortDetails.isWaitingRoom();
        conferenceParams.waitToJoinHost = shortDetails.isWaitToJoinHost();
        if (shortDetails.getRecordingSettings() != null) {
            conferenceParams.autoStartRecording = shortDetails.getRecordingSettings().isAutoStartRecording();
            conferenceParams.autoStartRecordingDelay = shortDetails.getRecordingSettings().getAutoStartRecordingDelay();
            Boolean startRecording = shortDetails.getRecordingSettings().getStartRecording();
            // A missing start-recording value counts as false.
            conferenceParams.startRecording = startRecording != null ? startRecording.booleanValue() : false;
        }
        if (legacyConnect != null) {
            conferenceParams.legacyConnect = legacyConnect;
        }
        if (shortDetails.getMessageSettings() != null) {
            conferenceParams.showMessage = shortDetails.getMessageSettings().showMessage;
        }
        RoomExtraDetails extraDetails = roomDetailsResponse.getExtraDetails();

        // With extra details, the room code and password come from their own fields. Without them,
        // the room key and room password stand in as code and password.
        if (extraDetails != null) {
            conferenceParams.roomId = extraDetails.getRoomId();
            conferenceParams.roomName = extraDetails.getRoomName();
            conferenceParams.roomDescription = extraDetails.getRoomDescription();
            conferenceParams.roomCode = shortDetails.getRoomCode();
            conferenceParams.roomPassword = shortDetails.getRoomPassword();
        } else {
            conferenceParams.roomCode = shortDetails.getRoomKey();
            conferenceParams.roomPassword = shortDetails.getPassword();
        }


        // Identifies this call site to Conference.start.
        conferenceParams.source = "WaitingRoomActivity#startVidyoActivity()";
        Conference.start(this, conferenceParams);
    }

    /**
     * Runs super first, so the activity is already finishing when the request is sent. The request
     * lists this user under "memberIds" with the meeting id. If both meetingId and extension are
     * empty, only an error is logged and stopWaitingSent stays false, so a later press tries
     * again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!stopWaitingSent && !isWaitToJoinHost) {
            List<String> waitingUserInIds = new ArrayList<>();
            waitingUserInIds.add(userId);
            JSONObject allowUserJson = new JSONObject();
            try {
                JSONArray allowUserArray = new JSONArray();
                for (int i = 0; i < waitingUserInIds.size(); i++) {
                    allowUserArray.put(waitingUserInIds.get(i));
                }
                allowUserJson.put("memberIds", allowUserArray);
                if(TextUtils.isEmpty(meetingId)) {
                    // Without a stored meeting id, the extension serves as the id in the request.
                    meetingId = extension;
                }
                allowUserJson.put("jiomeetId", meetingId);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            if(TextUtils.isEmpty(meetingId)) {
                AppLogger.e("WaitingRoomActivity", "failed to call stopwaiting due to meetingId is empty");
            } else {
                stopWaitingSent = true;
                NetworkUtility networkUtility = NetworkUtility.getInstance(WaitingRoomActivity.this);
                RequestBody body = RequestBody.create(allowUserJson.toString(), MediaType.parse("application/json; charset=utf-8"));
                StopWaitingRequest stopWaitingRequest = new StopWaitingRequest(networkUtility, body);
                // The request runs on the io scheduler, and StopWaitingCallback gets the outcome
                // on the main thread.
                Single.fromCallable(stopWaitingRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new StopWaitingCallback(WaitingRoomActivity.this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The leave button takes exactly the back-press path, including the stop-waiting request.
        if(v.getId() == R.id.LeaveMeeting) {
            onBackPressed();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

    @Override
    public void joinMeetingDialogDismiss() {
        isJoinPromptShown = false;
    }

    @Override
    public void onMessageDialogConfirmed() {
        // For the 468 code only, it returns the user to the join screen and closes this one; other
        // codes are ignored.
        if (pendingRequestCode == 468) {
            Intent intentJoinMeetingActivity = new Intent(WaitingRoomActivity.this, JoinMeetingActivity.class);
            startActivity(intentJoinMeetingActivity);
            finish();
        }
    }

    /**
     * Only the "joiningInvitationAccepted" type triggers a new lookup, and fetchRoomDetails
     * cancels any poll still running first. Any exception here is logged so the bus delivery is
     * not disturbed.
     */
    @Subscribe
    public void hostAcceptedWaitingRoomRequest(HostAcceptedEvent hostAcceptedEvent) {
        try {
            String event = hostAcceptedEvent.getType();
            if (event != null && event.equals("joiningInvitationAccepted")) {
                fetchRoomDetails();
            }
        } catch (Exception exception) {
            AppLogger.e("WaitingRoomActivity", exception.getMessage());
        }
    }

    /**
     * The dialog's "join now" answer starts with video enabled, using the stored response and
     * autoJoin flag.
     */
    @Override
    public void joinRoomImmediately() {
        startVidyoActivity(true, roomDetails, autoJoin);
    }

    @Override
    public void joinRoomNormally() {
        // Same launch as above, but with video disabled.
        startVidyoActivity(false, roomDetails, autoJoin);
    }

    @Override
    public void onRoomStateCleared() {}

    @Override
    public void onMessageDialogDismissed() {}
}
