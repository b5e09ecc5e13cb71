/*
 * Declares the app's local database for Room: four entity tables at schema version 1, with
 * Converters applied to every column, so string lists and message parts are stored as text. Room
 * generates the implementation, including the two DAO getters below.
 */
package org.galsavik.meet.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import org.galsavik.meet.chat.dao.ConversationsDao;
import org.galsavik.meet.chat.model.ChatMemberEntity;
import org.galsavik.meet.chat.model.ChatMessage;
import org.galsavik.meet.chat.model.ConversationEntity;

/**
 * The app's local database, built by MainApplication.initDatabase.
 */
@Database(entities = {SharedFile.class, ConversationEntity.class, ChatMessage.class, ChatMemberEntity.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract FileDao fileDao();

    public abstract ConversationsDao conversationsDao();
}
