package org.galsavik.meet.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A conversation this user is a member of.
 */
@Entity(tableName = "conversations")
public class Conversation {
    @PrimaryKey
    @NonNull
    public String conversationId = "";
}
