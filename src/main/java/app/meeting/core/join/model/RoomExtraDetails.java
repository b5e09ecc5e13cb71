/*
 * Data holder for a breakout room's parent room, with public fields and getters that return them
 * unchanged.
 */
package app.meeting.core.join.model;

/** The parent room of a breakout room. */
public class RoomExtraDetails {
    public String roomId;
    public String roomKey;
    public String roomName;
    public String roomDescription;

    public String getRoomId() {
        return roomId;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomDescription() {
        return roomDescription;
    }
}
