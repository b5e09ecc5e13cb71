/*
 * Holds the favourites answer as two lists, room systems and contacts, read through getters. The
 * fields have no initial value, so a list the answer leaves out stays null.
 */
package org.galsavik.meet.dashboard.view.activity.model;

import org.galsavik.meet.contacts.model.LocalSyncContacts;
import org.galsavik.meet.contacts.model.VideoConferenceRoomModel;

import java.util.List;

/** The user's favourite contacts and room systems, each with its favourite id. */
public class FavouritesResponse {
    private List<VideoConferenceRoomModel> videoRooms;
    private List<LocalSyncContacts> contacts;

    public List<VideoConferenceRoomModel> getVideoRooms() {
        return videoRooms;
    }

    public List<LocalSyncContacts> getContacts() {
        return contacts;
    }
}
