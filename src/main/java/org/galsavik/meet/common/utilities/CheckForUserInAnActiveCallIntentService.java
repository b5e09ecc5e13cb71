/*
 * Handles a ring request on the IntentService worker thread, reading the call payload, participant
 * count, room key, owner id and launch flag from the intent extras. The values are captured by an
 * anonymous Observer subscribed to the active-call check, and the ringing work happens in its
 * onNext. If the user is not in a call, onNext stores the payload in the shared preferences,
 * starts CallNotificationService with it, marks the application as having an incoming call and
 * connects the CallManager. If the flag is set, onNext also opens the incoming-call screen.
 */
package org.galsavik.meet.common.utilities;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.ErrorLogger;
import app.main.core.common.utils.UserPreferences;
import client.app.core.network.CallStatusRequest;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import client.app.core.services.calling.manager.CallManager;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.network.models.CallStatus;

/**
 * Handles each intent on the IntentService worker thread. It requests the active-call status, then,
 * unless the user is already in a call, starts the ringing service and, if asked, the incoming-call
 * screen.
 */
public class CheckForUserInAnActiveCallIntentService extends IntentService {

    private static final String TAG = CheckForUserInAnActiveCallIntentService.class.getSimpleName();
    /**
     * Rebuilt at the start of each onHandleIntent and read later from inside the Observer
     * callbacks.
     */
    UserPreferences prefs;

    public CheckForUserInAnActiveCallIntentService() {
        // IntentService uses this name for its worker thread, so log lines and the thread share
        // the class name.
        super(TAG);
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLogger.log(TAG, "onDestroy called");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        prefs = new UserPreferences(this);
        String dataResponse = intent.getStringExtra("dataResponse");
        // Defaults to 1 when the extra is absent and is forwarded unchanged to the ringing
        // service.
        int size = intent.getIntExtra("userLength", 1);
        String roomkey = intent.getStringExtra("roomKey");
        String ownerid = intent.getStringExtra("ownerId");
        // Defaults to false, so the incoming-call screen opens only when the sender sets this
        // extra to true.
        boolean isFromBaseActivity = intent.getBooleanExtra("isFromBaseActivity", false);

        // A user already in a call is not rung again; a failed check rings as when idle.
        CallStatusRequest.getInstance(prefs).checkActiveCall().subscribe(new Observer<CallStatus>() {
                                                 @Override
                                                 public void onComplete() {
                                                 }

                                                 @Override
                                                 public void onSubscribe(Disposable disposable) {

                                                 }

                                                 @Override
                                                 public void onError(Throwable e) {
                                                     // Passes a freshly built CallStatus to onNext, so an
                                                     // error takes the same path as a server reply.
                                                     onNext(new CallStatus());
                                                 }

                                                 @Override
                                                 public void onNext(CallStatus callStatus) {
                                                     AppLogger.log(TAG, "is call status " + callStatus.getCallStatus());
                                                     AppLogger.log(TAG, "meeting status " + callStatus.getMeetingStatus());
                                                     AppLogger.log(TAG, "onNext called");
                                                     // The constant is the receiver of equals, so a null
                                                     // call status does not throw and is treated as not
                                                     // in a call.
                                                     if ("in_call".equals(callStatus.getCallStatus())) {
                                                         return;
                                                     }
                                                     try {
                                                         // The payload is kept in preferences as well as sent
                                                         // as an extra, so it can be read without this
                                                         // intent.
                                                         prefs.setCallPayload(dataResponse);
                                                         Intent serviceIntent = new Intent(CheckForUserInAnActiveCallIntentService.this, CallNotificationService.class);
                                                         serviceIntent.putExtra("call_payload", dataResponse);
                                                         serviceIntent.putExtra("userLength", size);
                                                         // From Android 8.0 (API 26), a service started from
                                                         // the background must use startForegroundService,
                                                         // and that service must then call startForeground.
                                                         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                                                             startForegroundService(serviceIntent);
                                                         else
                                                             startService(serviceIntent);
                                                         MainApplication.instance.setIncomingCallActive(true);
                                                         CallManager.getInstance().connect(prefs, null);
                                                     } catch (Exception e) {
                                                         ErrorLogger.log(e);
                                                     }
                                                     if (isFromBaseActivity) {
                                                         // This local intent shadows the onHandleIntent
                                                         // parameter inside the anonymous class.
                                                         Intent intent = HelperUtility.getIncomingCallIntent(dataResponse, getApplicationContext());
                                                         // NEW_TASK is required when an activity is started
                                                         // from a service context rather than an activity.
                                                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                         startActivity(intent);
                                                     }
                                                 }
                                             }
                );
    }

}
