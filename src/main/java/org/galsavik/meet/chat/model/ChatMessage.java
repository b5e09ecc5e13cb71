/*
 * Room row of chat_messages, keyed by messageId, which cannot be null. conversationId, status,
 * unreadCount, isRead and modifiedOn are also written locally by the DAO and the repository.
 * messageComponent and recipients are not plain column types, so storing them needs type
 * converters on the database.
 */
package org.galsavik.meet.chat.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat message as the backend and the socket deliver it, and as the app keeps it.
 */
@Entity(tableName = "chat_messages")
public class ChatMessage {
    @PrimaryKey
    @NonNull
    public String messageId = "";
    public String conversationId;
    public String senderId;
    public String createdOn;
    public String modifiedOn;
    public MessageComponent messageComponent;
    public List<String> recipients = new ArrayList<>();
    public String status;
    public int unreadCount;
    public boolean isRead;

    /** What a message says: its text and its attached files. */
    public static class MessageComponent {
        public String text;
        public List<MessageAttachment> messageAttachments = new ArrayList<>();
    }
}
