/*
 * Inserts a conversation row built from a socket event, with only its id filled in.
 */
package app.code.main.platform.view.activity;

import app.code.main.socket.events.ConversationCreatedEvent;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.chat.model.ConversationEntity;

/**
 * Keeps a conversation that the server has created for this user.
 */
public class ConversationCreatedTask implements Runnable {
    private final MainApplication app;
    private final ConversationCreatedEvent event;

    public ConversationCreatedTask(MainApplication app, ConversationCreatedEvent event) {
        this.app = app;
        this.event = event;
    }

    @Override
    public void run() {
        ConversationEntity conversation = new ConversationEntity();
        // Every other field keeps the value ConversationEntity sets at construction; if the
        // event's data lacked "conversationId", a null id is passed on.
        conversation.conversationId = event.conversationId;
        app.getDatabase().conversationsDao().insertConversation(conversation);
    }
}
