/*
 * Runs the screen from which a user starts a new meeting as host. The user can toggle video and
 * the personal meeting ID and tap start. Start requires permissions and a connection, then asks
 * the server for a room, sending only whether the personal ID switch is on. On success, the room
 * values are stored through `pre`, `Conference.Params` is built from the response, the switches
 * and the stored profile, and `Conference.start` launches the call. On failure, the error goes to
 * analytics and any server "errors" text is shown. `roomRequest` and `progressDialog` link the
 * start, the async callbacks and `onDestroy`.
 */
package org.galsavik.meet.dashboard.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galsavik.rilconferences.R;

import app.core.shared.meeting.data.room.RoomDetailsHolder;
import app.main.core.common.ui.MessageUtils;
import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.UserPreferences;
import app.main.core.dashboard.ui.home.BaseDashboardActivity;
import app.main.core.network.AnalyticsTracker;
import app.main.core.network.NetworkUtility;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.galsavik.meet.common.utilities.HelperUtility;

import org.galsavik.meet.common.customview.ProgressAnimDialog;
import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.myroom.model.RoomCorpModel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every tappable view is routed through the single
 * `onClick` switch below.
 */
public final class StartMeetingActivity extends BaseDashboardActivity implements View.OnClickListener {
    public final String logTag = "StartMeetingActivity";
    /**
     * Read only when the room response arrives, to decide whether local video starts on in the
     * conference.
     */
    public SwitchCompat videoSwitch;
    /**
     * Read twice: once to build the request body and again, possibly with a different value, when
     * the response arrives.
     */
    public SwitchCompat personalMeetingIdSwitch;
    public ConstraintLayout videoOptionLayout, personalMeetingIdLayout;
    public TextView pmiDescriptionView;
    /**
     * Created in `onCreate`; supplies the display name, host username and password used for the
     * conference parameters.
     */
    public UserPreferences presenter;
    /**
     * Held in a field so that both the error and success callbacks can dismiss the dialog opened
     * in `startNewMeeting`.
     */
    public ProgressAnimDialog progressDialog;
    /** The room request in flight, dropped when the screen is destroyed. */
    private Disposable roomRequest;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_start_meeting;
    }

    /**
     * The suppression covers the portrait lock below, which applies only when the `isTablet`
     * resource is false, so tablets keep free rotation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The success callback null-checks `presenter`, but when set here each of its values comes
        // from this instance.
        presenter = new UserPreferences(this);
        findViewById(R.id.id_back).setOnClickListener(this);
        findViewById(R.id.start_meeting).setOnClickListener(this);
        findViewById(R.id.pmi_info_btn).setOnClickListener(this);
        findViewById(R.id.button_personal_meeting_setting).setOnClickListener(this);
        videoSwitch = findViewById(R.id.switch_video_on);
        pmiDescriptionView = findViewById(R.id.pmi_id_description);
        personalMeetingIdSwitch = findViewById(R.id.switch_personal_meeting_id);
        videoOptionLayout = findViewById(R.id.video_option);
        personalMeetingIdLayout = findViewById(R.id.personal_meeting_id);
        videoOptionLayout.setOnClickListener(this);
        personalMeetingIdLayout.setOnClickListener(this);
        personalMeetingIdLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.pmi_value)).setText(HelperUtility.formatMeetingId(pre.getPersonalMeetingId(), ' '));
        AnalyticsTracker.getInstance().trackScreen("Start a Meeting");
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on view id, and ids without a case fall to the empty default.
        switch (view.getId()) {
            case R.id.id_back:
                onBackPressed();
                break;
            case R.id.start_meeting:
                // Starting needs permissions first and then a connection; with both, the meeting
                // starts at once, otherwise the user sees a message or a permission prompt.
                if (HelperUtility.hasRequiredPermissions(this)) {
                    final Boolean internetConnected = HelperUtility.isInternetConnected(this);
                    if (internetConnected) {
                        AnalyticsTracker.getInstance().trackEvent("Start Meeting", "New Meeting Start", "success", "app_event", "", "");
                        startNewMeeting();
                    } else {
                        MessageUtils.showMessage(this, getString(R.string.no_internet));
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The order here fixes the indexes read in `onRequestPermissionsResult`: 0 is
                    // camera, 1 is audio, 2 is phone state; request code 1 must match there.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 1);
                }
                break;
            case R.id.video_option:
                // Tapping the whole row flips the switch, so the row and the switch stay in one
                // state.
                videoSwitch.setChecked(!videoSwitch.isChecked());
                break;
            case R.id.button_personal_meeting_setting:
                final Intent intent = new Intent(this, EditPersonalMeetingActivity.class);
                startActivity(intent);
                break;
            case R.id.pmi_info_btn:
                // Each tap flips the description between visible and gone.
                if (pmiDescriptionView != null) {
                    if (pmiDescriptionView.getVisibility() == View.VISIBLE) {
                        pmiDescriptionView.setVisibility(View.GONE);
                    } else {
                        pmiDescriptionView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.personal_meeting_id:
                personalMeetingIdSwitch.setChecked(!personalMeetingIdSwitch.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On Android, an empty result array means the request was interrupted, so nothing is done
        // then.
        if (requestCode == 1 && grantResults.length != 0) {
            boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean audioAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean phoneAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            // Only when all three are granted does the meeting start, with the same analytics
            // event the start button sends.
            if (cameraAccepted && audioAccepted && phoneAccepted) {
                AnalyticsTracker.getInstance().trackEvent("App Permissions", "Take Pictures and Record Video", "success", "app_event", "", "");
                AnalyticsTracker.getInstance().trackEvent("App Permissions", "Record Audio", "success", "app_event", "", "");
                AnalyticsTracker.getInstance().trackEvent("App Permissions", "Make and Manage Phone Calls", "success", "app_event", "", "");
                AnalyticsTracker.getInstance().trackEvent("Start Meeting", "New Meeting Start", "success", "app_event", "", "");
                startNewMeeting();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The settings dialog appears when any of the three rationale checks returns
                    // false, which includes a permission denied with "don't ask again".
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) || !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) || !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        String msg = getString(R.string.allow_permissions);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package" URI with this app's package name makes the
                                // settings intent open this app's own details page.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        };
                        new androidx.appcompat.app.AlertDialog.Builder(this)
                                .setMessage(msg)
                                .setPositiveButton(getString(R.string.sso_button_ok), onClickListener)
                                .setNegativeButton(getString(R.string.cancel), null)
                                .create()
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Opens the progress dialog and sends the room request on the io scheduler, with the callbacks
     * on the main thread.
     */
    public final void startNewMeeting() {
        try {
            progressDialog = ProgressAnimDialog.show(this, getString(R.string.loading), false, null);
            final JSONObject jsonObject = new JSONObject();
            // The request body is a single flag, for example {"usePersonal":true} when the
            // personal ID switch is on.
            jsonObject.put("usePersonal", personalMeetingIdSwitch.isChecked());
            NetworkUtility.getInstance(this).getRoom(jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<RoomCorpModel>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so `onDestroy` can dispose the request and stop the callbacks from
                    // touching a finished activity.
                    roomRequest = d;
                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            // A failed dismiss throws `IllegalArgumentException`, which is caught
                            // so the logging and alert below still run.
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }
                    AppLogger.e(logTag, e.getLocalizedMessage());
                    String apiPath = "/api/getroom";
                    // For HTTP errors, the status is reported as the error code together with the
                    // request body; every other failure is logged as an app exception.
                    if (e instanceof HttpException) {
                        // The HTTP status becomes a string, for example a 404 response is tracked
                        // as "404", and the request body is sent along with it.
                        String errorCode = String.valueOf(((HttpException) e).code());
                        AnalyticsTracker.getInstance().trackEvent("Start Meeting", "New Meeting Started", "Error", "api_failure", apiPath, errorCode, jsonObject.toString());
                    } else {
                        AnalyticsTracker.getInstance().trackEvent("Start Meeting", "New Meeting Started", "Error", "app_exception", "", "");
                    }
                    if (e instanceof HttpException) {
                        // Show the "errors" message from the server's error body, if there is one
                        try {
                            // Any failure in reading or parsing the error body is caught and only
                            // printed, so no alert is shown then; a body like {"errors":"Room
                            // busy"} shows "Room busy".
                            Response<?> response = ((HttpException) e).response();
                            ResponseBody errorBody = response != null ? response.errorBody() : null;
                            JSONObject errorJson = new JSONObject(errorBody.string());
                            if (errorJson.has("errors")) {
                                MessageUtils.showAlert(StartMeetingActivity.this, errorJson.getString("errors"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess(RoomCorpModel roomDetails) {
                    String apiPath = "/api/getroom";
                    // The success event carries the meeting id returned by the server.
                    AnalyticsTracker.getInstance().trackEventWithValue("Start Meeting", "New Meeting Started", "success", "app_event", apiPath, "", roomDetails.getJiomeetId(), "");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Read at response time, so a switch flipped while the request was in flight
                    // decides the video settings below.
                    boolean usePmi = personalMeetingIdSwitch.isChecked();
                    // The response is stored through `pre`; the room id is also stored as the
                    // personal meeting id, and the room key also as the host key.
                    pre.setRoomUrl(roomDetails.getRoomUrl());
                    pre.setRoomKey(roomDetails.getRoomKey());
                    pre.setRoomId(Integer.toString(roomDetails.getRoomId()));
                    pre.setPersonalMeetingId(Integer.toString(roomDetails.getRoomId()));
                    pre.setHostKey(roomDetails.getRoomKey());
                    pre.setExtension(String.valueOf(roomDetails.getExtension()));
                    pre.setGatewayIp(roomDetails.getGatewayIp());
                    try {
                        String hostName = HelperUtility.getFullName(pre.getFirstName(), pre.getLastName(), StartMeetingActivity.this);
                        String hostEmail = pre.getEmailId();
                        String hostPhone = pre.getPhoneNumber();
                        String shareUrl = HelperUtility.getShareUrl(hostName, hostEmail, hostPhone);
                        // With `presenter` null, both name parts are passed as null and
                        // `getFullName` decides the result.
                        String username = HelperUtility.getFullName(presenter != null ? presenter.getFirstName() : null, presenter != null ? presenter.getLastName() : null, StartMeetingActivity.this);
                        String hostUsername = presenter != null ? presenter.getFirstName() : null;
                        // The host username is never null in the params: a missing first name
                        // becomes "".
                        if (hostUsername == null) {
                            hostUsername = "";
                        }
                        String enteredPassword = presenter != null ? presenter.getPassword() : null;
                        boolean localVideoStart = videoSwitch != null ? videoSwitch.isChecked() : false;
                        boolean hostVideoEnabled;
                        // Host and participant video settings come from the stored preferences
                        // only when the personal meeting ID is used; for a new dynamic room both
                        // are false.
                        if (usePmi) {
                            hostVideoEnabled = pre.isHostVideoEnabled();

                        } else {
                            hostVideoEnabled = false;
                        }

                        boolean participantVideoEnabled;
                        if (usePmi) {
                            participantVideoEnabled = pre.isParticipantVideoEnabled();

                        } else {
                            participantVideoEnabled = false;
                        }

                        final Conference.Params params = new Conference.Params();
                        params.meetingId = roomDetails.getJiomeetId();
                        // Read back from `pre`, so this is the string just stored from
                        // `getRoomId()`.
                        params.roomId = pre.getRoomId();
                        params.roomPin = roomDetails.getRoomPin();
                        params.vPin = roomDetails.getVPin();
                        params.shareUrl = shareUrl;
                        params.hostUserName = hostUsername;
                        params.password = enteredPassword;
                        params.isHost = true;
                        params.isChatEnableInGroup = participantVideoEnabled;
                        params.displayName = username;
                        params.muteAllParticipants = hostVideoEnabled;
                        params.enableVideo = localVideoStart;
                        params.legacyConnect = roomDetails.getLegacyConnect();
                        // For example, this gives
                        // "StartMeetingActivity#onDynamicRoomDetailsFetched()", naming where the
                        // start came from.
                        params.source = logTag + "#onDynamicRoomDetailsFetched()";
                        // The full response is put in the shared holder before `Conference.start`
                        // is called.
                        RoomDetailsHolder.getInstance().saveRoomDetails(roomDetails);
                        Conference.start(StartMeetingActivity.this, params);
                    } catch (Exception e) {
                        // Only JSON errors are handled here; anything else propagates
                        if (!(e instanceof JSONException)) {
                            throw e;
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // `sneakyThrow` rethrows the checked `JSONException` unchanged, and the `throw`
            // keyword tells the compiler this path ends.
            throw sneakyThrow(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no request has been subscribed yet, for example if start was never tapped.
        if (roomRequest != null) {
            roomRequest.dispose();
        }
        super.onDestroy();
    }

    /** Rethrows a checked exception without wrapping or declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site, T is inferred as `RuntimeException`, so no throws clause is needed;
        // the cast is erased at runtime, and the original exception is thrown as is, so this
        // method never returns normally.
        throw (T) thrown;
    }
}
