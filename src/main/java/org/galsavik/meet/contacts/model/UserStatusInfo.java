/*
 * Read-only: with no setters or constructor, its private fields are filled only by reflective
 * parsing.
 */
package org.galsavik.meet.contacts.model;

/** A user's presence as the backend knows it: online, busy, away or offline. */
public class UserStatusInfo {
    private String userId;
    private String status;

    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }
}
