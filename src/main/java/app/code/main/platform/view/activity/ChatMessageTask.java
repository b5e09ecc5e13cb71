/*
 * Stores an incoming chat message in the conversations table, then posts it to the application's
 * chat LiveData.
 */
package app.code.main.platform.view.activity;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.chat.model.ChatMessage;

/**
 * Keeps a chat message from the socket and hands it to the screens that observe the application's
 * chat data.
 */
public class ChatMessageTask implements Runnable {
    private final MainApplication app;
    private final ChatMessage message;

    public ChatMessageTask(MainApplication app, ChatMessage message) {
        this.app = app;
        this.message = message;
    }

    @Override
    public void run() {
        app.getDatabase().conversationsDao().insertMessage(message);
        // Posted after the insert, so an observer that reloads from the database finds the
        // message; several posts before delivery reach observers as the last one.
        app.getChatLiveData().postValue(message);
    }
}
