package org.galsavik.meet.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import org.galsavik.meet.chat.model.ChatMessage;

import java.util.List;

@Dao
public interface ChatDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConversation(Conversation conversation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(ChatMessage message);

    @Query("SELECT * FROM conversations WHERE conversationId = :conversationId")
    Conversation findConversation(String conversationId);

    @Query("SELECT * FROM chat_messages WHERE conversationId = :conversationId")
    List<ChatMessage> messages(String conversationId);
}
