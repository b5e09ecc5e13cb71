package org.galsavik.meet.contacts.model;

/** A room system (video conference room) that can be invited. */
public class VideoConferenceRoomModel {
    public String roomName;
}
