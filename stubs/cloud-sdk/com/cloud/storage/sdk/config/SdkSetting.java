package com.cloud.storage.sdk.config;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. Holds no settings.
 */
public class SdkSetting {
}
