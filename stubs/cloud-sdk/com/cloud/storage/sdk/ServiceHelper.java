package com.cloud.storage.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. The SDK's
 * background service is started as a plain service of this app.
 */
public class ServiceHelper {
    private static boolean enabled = true;
    private static boolean prepared;

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    public static void setEnabled(Context context, boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void prepare(Context context) {
        prepared = true;
    }
}
