package org.galsavik.meet.chat.model;

/**
 * A chat message as the socket delivers it.
 */
public class ChatMessage {
    public String messageId;
    public String conversationId;
    public String text;
}
