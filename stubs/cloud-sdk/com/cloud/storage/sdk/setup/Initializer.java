package com.cloud.storage.sdk.setup;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls.
 */
public class Initializer {
    public static boolean isSetUp;

    public static void setUp() {
        isSetUp = true;
    }
}
