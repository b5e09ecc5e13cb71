package com.ril.jio.jiosdk.system;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls.
 */
public interface ISdkEventInterface {
    class a {
    }
}
