/*
 * Data holder for a room's owner. The fields are public and each getter only returns its field, so
 * either can be read.
 */
package app.meeting.core.join.model;

/** The owner (host) of a room. */
public class RoomOwnerDetails {
    public String userId;
    public String name;
    public String uniqueId;
    public boolean isModerator;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isModerator() {
        return isModerator;
    }
}
