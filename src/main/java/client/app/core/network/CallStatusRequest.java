/*
 * Wraps the call-status request in an Observable, so nothing is sent until subscription. Each
 * subscription sends a fresh request and emits its single answer or its error.
 */
package client.app.core.network;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.network.models.CallStatus;

import app.main.core.common.utils.UserPreferences;
import app.main.core.network.NetworkUtility;
import io.reactivex.Observable;

/** Asks the backend whether the user is already in a call. */
public class CallStatusRequest {
    private final UserPreferences preferences;

    private CallStatusRequest(UserPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Builds a new object on every call; nothing is cached or shared between callers.
     */
    public static CallStatusRequest getInstance(UserPreferences preferences) {
        return new CallStatusRequest(preferences);
    }

    /** Runs where it is subscribed. */
    public Observable<CallStatus> checkActiveCall() {
        return Observable.fromCallable(() -> NetworkUtility.getInstance(MainApplication.instance).getApiService().getCallStatus());
    }
}
