package org.galsavik.meet.common.Utilities;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import c.a.l;
import c.a.r.b_2;

import client.app.core.network.CallStatusRequest;
import client.app.core.services.calling.manager.CallManager;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.network.models.CallStatus;

/**
 * Handles each intent on the IntentService worker thread. It requests the active-call status, then
 * starts the ringing service and, if asked, the incoming-call screen.
 */
public class CheckForUserInAnActiveCallIntentService extends IntentService {

    private static final String TAG = CheckForUserInAnActiveCallIntentService.class.getSimpleName();
    AppPreferences prefs;

    public CheckForUserInAnActiveCallIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy called");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Rebuilt for each intent. The callback below uses it after this method returns.
        prefs = new AppPreferences(this);
        String datarsponse = intent.getStringExtra("dataResponse");
        // Defaults to 1 and is passed on unchanged to CallNotificationService.
        int size = intent.getIntExtra("userLength", 1);
        String roomkey = intent.getStringExtra("roomKey");
        String ownerid = intent.getStringExtra("ownerId");
        boolean isFromBaseActivity = intent.getBooleanExtra("isFromBaseActivity", false);

        // Only g has a body. The returned status is only logged, and ringing starts whatever it
        // reports.
        CallStatusRequest.getInstance(prefs).checkActiveCall().h().d(new l<CallStatus>() {
                                                 @Override
                                                 public void a() {
                                                 }

                                                 @Override
                                                 public void b(b_2 r) {

                                                 }

                                                 @Override
                                                 public void c(Throwable e) {
                                                 }

                                                 @Override
                                                 public void g(CallStatus callStatus) {
                                                     Logger.info(TAG, "is call status " + callStatus.getCallStatus());
                                                     Logger.info(TAG, "meeting status " + callStatus.getMeetingStatus());
                                                     Logger.info(TAG, "onNext called");
                                                     try {
                                                         // Stored before the service starts. The service's
                                                         // timeout clears it to "" when it finishes.
                                                         prefs.setIncomingCallPayload(datarsponse);
                                                         Intent i = new Intent(CheckForUserInAnActiveCallIntentService.this, CallNotificationService.class);
                                                         i.putExtra("call_payload", datarsponse);
                                                         i.putExtra("userLength", size);
                                                         // From Android O, a service started from the
                                                         // background must go through startForegroundService.
                                                         // CallNotificationService calls startForeground in
                                                         // onStartCommand.
                                                         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                                                             startForegroundService(i);
                                                         else
                                                             startService(i);
                                                         MainApplication.getInstance().setIncomingCallActive(true);
                                                         CallManager.getInstance().connect(prefs, null);
                                                     } catch (Exception e1) {
                                                         ErrorReporter.report(e1);
                                                     }
                                                     // This is outside the try, so the incoming-call
                                                     // screen opens even if starting the service threw.
                                                     // Starting an activity from a service context needs
                                                     // FLAG_ACTIVITY_NEW_TASK.
                                                     if (isFromBaseActivity) {
                                                         Intent intent = CallUtils.getIncomingCallIntent(datarsponse, getApplicationContext());
                                                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                         startActivity(intent);
                                                     }
                                                 }
                                             }
                );
    }

}
