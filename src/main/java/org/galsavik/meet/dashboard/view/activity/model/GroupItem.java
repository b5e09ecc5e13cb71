/*
 * Holds a chat group as the search answer gives it, read only through getters. Gson fills the
 * fields by name through the implicit no-argument constructor, so field initializers run first.
 */
package org.galsavik.meet.dashboard.view.activity.model;

import org.galsavik.meet.contacts.model.LocalSyncContacts;

import java.util.ArrayList;
import java.util.List;

/** A chat group in search results. */
public class GroupItem {
    private String id;
    private String name;
    private String owner;
    private String ownerPhone;
    private String context;
    private String ownerName;
    private String description;
    private String photo;
    /**
     * Starts empty, so a group whose JSON has no members key yields an empty list rather than
     * null, unlike the string fields.
     */
    private List<LocalSyncContacts> members = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public String getContext() {
        return context;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoto() {
        return photo;
    }

    public List<LocalSyncContacts> getMembers() {
        return members;
    }
}
