package org.galsavik.meet.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import org.galsavik.meet.chat.model.ChatMessage;

/**
 * The app's local database, built by MainApplication.initDatabase.
 */
@Database(entities = {SharedFile.class, Conversation.class, ChatMessage.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract FileDao fileDao();

    public abstract ChatDao chatDao();
}
