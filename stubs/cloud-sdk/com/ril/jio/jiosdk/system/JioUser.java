package com.ril.jio.jiosdk.system;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. The user
 * signed in to the storage.
 */
public class JioUser {
    private final String userId;

    public JioUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
