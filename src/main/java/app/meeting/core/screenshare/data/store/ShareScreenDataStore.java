/*
 * One process-wide instance, made when the class loads, holds the share target. saveRoomDetails
 * replaces all three fields together. Readers use the public fields directly, which stay null and
 * false until the first save.
 */
package app.meeting.core.screenshare.data.store;

import app.meeting.core.join.model.RoomOwnerDetails;
import app.meeting.core.join.model.RoomShortDetails;

/** The room a screen is being shared to, and its owner, while the share session lasts. */
public class ShareScreenDataStore {
    private static final ShareScreenDataStore instance = new ShareScreenDataStore();
    public RoomShortDetails roomDetails;
    public RoomOwnerDetails ownerDetails;
    public boolean isHost;

    public static ShareScreenDataStore getInstance() {
        return instance;
    }

    public void saveRoomDetails(RoomShortDetails roomDetails, RoomOwnerDetails ownerDetails, boolean isHost) {
        this.roomDetails = roomDetails;
        this.ownerDetails = ownerDetails;
        this.isHost = isHost;
    }
}
