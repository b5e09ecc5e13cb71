/*
 * Saves the Firebase messaging token into user preferences each time Firebase reports a refreshed
 * token, logging the token first.
 */
package org.galsavik.meet.fcm.persenter.implementor;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.UserPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    private UserPreferences tokenStore;

    @Override
    public void onTokenRefresh() {
        tokenStore = new UserPreferences(this);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLogger.log(TAG, "FCM token: " + refreshedToken);

        // A null or empty token is logged but leaves the previously saved value in place.
        if (refreshedToken != null && refreshedToken.length() > 0) {
            tokenStore.saveFcmToken(refreshedToken);
        }
    }
}
