/*
 * Holds a room system's title, owner, id, link and password as plain strings, filled only by
 * reflection since the class has no constructor or setters.
 */
package org.galsavik.meet.dashboard.view.activity.model;

/** A room system in search results. */
public class VideoRoomItem {
    private String title;
    private String ownerId;
    private String id;
    private String link;
    private String password;

    public String getTitle() {
        return title;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getPassword() {
        return password;
    }
}
