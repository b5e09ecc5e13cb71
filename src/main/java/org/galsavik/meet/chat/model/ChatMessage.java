package org.galsavik.meet.chat.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A chat message as the socket delivers it, and as the app keeps it.
 */
@Entity(tableName = "chat_messages")
public class ChatMessage {
    @PrimaryKey
    @NonNull
    public String messageId = "";
    public String conversationId;
    public String text;
}
