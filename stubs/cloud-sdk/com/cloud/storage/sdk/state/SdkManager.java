package com.cloud.storage.sdk.state;

import android.content.Context;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls.
 */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    private Context context;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
