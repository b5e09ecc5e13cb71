/*
 * Callbacks a screen implements so that MeetingJoinNavigator's dialog can report which button was
 * pressed and when the dialog closed.
 */
package meeting.client.core.conference.room.events;

/** What the join dialog of an admitted joiner tells its screen. */
public interface RoomEventListener {
    void joinMeetingDialogDismiss();

    void joinRoomImmediately();

    void joinRoomNormally();

    void onRoomStateCleared();
}
