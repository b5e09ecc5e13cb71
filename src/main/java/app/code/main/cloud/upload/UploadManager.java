/*
 * Holds one eagerly made object with the cloud-storage SDK's setting and a flag for an expired
 * refresh token. The token-expired receiver raises the flag, and refreshToken lowers it before
 * initializing the SDK manager again. The flag therefore stays true from the broadcast until the
 * next refresh.
 */
package app.code.main.cloud.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.storage.sdk.config.SdkSetting;
import com.cloud.storage.sdk.state.SdkManager;

import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.jiocloud.helper.UploadSyncHelper;

/**
 * Holds what the app gives the cloud-storage SDK: its setting, the upload listener helper, the
 * preferences, and the receiver told when the SDK's refresh token has expired.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    public static UploadSyncHelper uploadSyncHelper;
    public static UserPreferences preferences;
    public final SdkSetting sdkSetting = new SdkSetting();
    public boolean isTokenExpired;

    /**
     * Only logs and raises the flag; getting a new token is left to refreshToken.
     */
    public final BroadcastReceiver tokenExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.e("UploadManager", "cloud refresh token expired");
            isTokenExpired = true;
        }
    };

    /**
     * Signs the app in to the cloud storage again after its token was refused: its manager is set
     * up anew for the signed-in user.
     */
    public static void refreshToken(Context context, UserPreferences preferences) {
        // The flag is cleared before initialize, so an expiry broadcast that arrives during
        // initialization still leaves it set.
        INSTANCE.isTokenExpired = false;
        SdkManager.getInstance().initialize(context);
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }
}
