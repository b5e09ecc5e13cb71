package org.galsavik.meet.fcm.persenter.implementor;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.galsavik.meet.common.Utilities.Logger;
import org.galsavik.meet.common.Utilities.AppPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    private AppPreferences tokenStore;

    @Override
    public void onTokenRefresh() {
        tokenStore = new AppPreferences(this);
        String refreshedToken = FirebaseInstanceId.getInstance().b();
        Logger.debug(TAG, "FCM token: " + refreshedToken);

        // A null or empty token is never saved, so whatever token was stored before stays in
        // place.
        if (refreshedToken != null && refreshedToken.length() > 0) {
            tokenStore.saveFcmToken(refreshedToken);
        }
    }
}
