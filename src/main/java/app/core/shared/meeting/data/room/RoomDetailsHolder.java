/*
 * One process-wide instance keeps the last room saved. Each save replaces the previous one, and
 * getRoomDetails returns null until the first save.
 */
package app.core.shared.meeting.data.room;

import org.galsavik.meet.myroom.model.RoomCorpModel;

/** The room of the call being started, for the screens of that call. */
public class RoomDetailsHolder {
    /**
     * Created eagerly when the class loads.
     */
    private static final RoomDetailsHolder INSTANCE = new RoomDetailsHolder();
    private RoomCorpModel roomDetails;

    public static RoomDetailsHolder getInstance() {
        return INSTANCE;
    }

    public void saveRoomDetails(RoomCorpModel roomDetails) {
        this.roomDetails = roomDetails;
    }

    public RoomCorpModel getRoomDetails() {
        return roomDetails;
    }
}
