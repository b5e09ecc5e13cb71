/*
 * Holds the backend's answer to a join request. JoinMeetingViewModel routes it by admitted, and
 * the join listeners read roomDetails and meetingId from it.
 */
package app.meeting.core.join.model;

/**
 * A room as the backend describes it to someone joining: the room, its owner, the parent meeting
 * (a breakout's) and whether the joiner is let in yet (admitted) or waits.
 */
public class RoomDetailsResponse {
    public RoomShortDetails roomDetails;
    public RoomOwnerDetails ownerDetails;
    public RoomExtraDetails extraDetails;
    public String meetingId = "";
    public String sessionInfo;
    /**
     * When false, the joiner waits: the view model posts the response to meetingState instead of
     * emitting it.
     */
    public boolean admitted;

    public RoomShortDetails getRoomDetails() {
        return roomDetails;
    }

    public RoomOwnerDetails getOwnerDetails() {
        return ownerDetails;
    }

    public RoomExtraDetails getExtraDetails() {
        return extraDetails;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getSessionInfo() {
        return sessionInfo;
    }
}
