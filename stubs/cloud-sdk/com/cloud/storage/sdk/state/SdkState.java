package com.cloud.storage.sdk.state;

import com.cloud.storage.sdk.config.SdkSetting;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls.
 */
public class SdkState {
    public static SdkSetting setting;
}
