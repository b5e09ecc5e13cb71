/*
 * A countdown used only for its end: ticks do nothing. On finishing it clears the stored call
 * payload, marks no incoming call as active, and stops the service.
 */
package app.core.modules.common.utils;

import android.os.CountDownTimer;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.common.utilities.CallNotificationService;

import app.main.core.common.utils.UserPreferences;

/** An unanswered call stops ringing when the timer runs out: the payload is cleared and the service stops. */
public class StopCallTimer extends CountDownTimer {
    private final CallNotificationService service;

    public StopCallTimer(CallNotificationService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Cleared first, so the payload is already gone by the time the service stops.
        new UserPreferences(service).setCallPayload("");
        MainApplication.instance.setIncomingCallActive(false);
        service.stopSelf();
    }
}
