package org.galsavik.meet.contacts.model;

/** A chat group that can be invited. */
public class GroupListModel {
    public String groupName;
}
