/*
 * Gathers the four result lists of one search. No field has an initial value, so a list the answer
 * leaves out is null, and readers should check before iterating.
 */
package org.galsavik.meet.dashboard.view.activity.model;

import java.util.List;

/** What a search found: the user's contacts, other people, room systems and chat groups. */
public class SearchResponse {
    private List<SearchContact> contacts;
    private List<ContactItem> people;
    private List<VideoRoomItem> videoRooms;
    private List<GroupItem> groups;

    public List<SearchContact> getContacts() {
        return contacts;
    }

    public List<ContactItem> getPeople() {
        return people;
    }

    public List<VideoRoomItem> getVideoRooms() {
        return videoRooms;
    }

    public List<GroupItem> getGroups() {
        return groups;
    }
}
