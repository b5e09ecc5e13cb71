/*
 * Room row for the conversations table, one per conversation, keyed by conversationId; the times
 * are kept as the backend's strings.
 */
package org.galsavik.meet.chat.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation this user is a member of, as the app keeps it.
 */
@Entity(tableName = "conversations")
public class ConversationEntity {
    @PrimaryKey
    @NonNull
    public String conversationId = "";
    public String name;
    public String context;
    public String createdBy;
    public String tenantId;
    public String createdOn;
    public String modifiedOn;
    public int unreadCount;
    /**
     * Starts as an empty list, so a conversation without owners has no null list.
     */
    public List<String> owners = new ArrayList<>();
}
