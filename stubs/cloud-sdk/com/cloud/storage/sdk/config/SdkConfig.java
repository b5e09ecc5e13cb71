package com.cloud.storage.sdk.config;

import android.content.Context;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls.
 */
public class SdkConfig {
    public SdkSetting setting;

    public SdkConfig(Context context) {
    }
}
