/*
 * Room row of chat_members. id is generated, while the unique index on conversationId and userId
 * keeps one row per pair, so a REPLACE insert of a known pair swaps out the old row.
 */
package org.galsavik.meet.chat.model;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A member of a conversation, as the app keeps it (once per conversation and user).
 */
@Entity(tableName = "chat_members", indices = {@Index(value = {"conversationId", "userId"}, unique = true)})
public class ChatMemberEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String conversationId;
    public String userId;
    public String name;
    public String email;
    public String phoneNo;
}
