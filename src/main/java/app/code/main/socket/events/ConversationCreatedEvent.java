/*
 * Holds the conversation id that Gson fills from the socket message's data.
 */
package app.code.main.socket.events;

/**
 * The server has created a conversation that this user is a member of.
 */
public class ConversationCreatedEvent {
    public String conversationId;
}
