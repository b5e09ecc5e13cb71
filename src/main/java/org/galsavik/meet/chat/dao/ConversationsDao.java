/*
 * Room DAO over the conversations, chat_members and chat_messages tables. Every insert uses
 * REPLACE, so a row whose primary key already exists is deleted and written anew; for members, a
 * repeated conversation and user pair does the same. The plain-value queries run on the calling
 * thread, and Room rejects them on the main thread unless the database allows it. The members
 * queries return LiveData, and pagedMessages returns a DataSource.Factory that Room refreshes
 * whenever chat_messages changes.
 */
package org.galsavik.meet.chat.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import org.galsavik.meet.chat.model.ChatMemberEntity;
import org.galsavik.meet.chat.model.ChatMessage;
import org.galsavik.meet.chat.model.ConversationEntity;

import java.util.List;

/**
 * The app's conversations, their members and their messages (newest first where ordered).
 */
@Dao
public interface ConversationsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConversation(ConversationEntity conversation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConversations(List<ConversationEntity> conversations);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMembers(List<ChatMemberEntity> members);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(ChatMessage message);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessages(List<ChatMessage> messages);

    /** Keeps a message this user sent, under the conversation it was sent to. */
    default void insertSentChatMessage(String conversationId, ChatMessage message) {
        message.conversationId = conversationId;
        insertMessage(message);
    }

    @Query("SELECT * FROM conversations WHERE conversationId = :conversationId")
    ConversationEntity findConversation(String conversationId);

    /**
     * Without ORDER BY, when several conversations share a context the one returned is arbitrary.
     */
    @Query("SELECT * FROM conversations WHERE context = :context LIMIT 1")
    ConversationEntity findConversationByContext(String context);

    /**
     * Returns null when no message has that id; ChatRepositoryImpl uses this to tell whether a
     * fetched message is already stored.
     */
    @Query("SELECT * FROM chat_messages WHERE messageId = :messageId")
    ChatMessage findMessage(String messageId);

    @Query("SELECT * FROM chat_messages WHERE conversationId = :conversationId")
    List<ChatMessage> messages(String conversationId);

    /**
     * createdOn is a String, so rows are ordered by text. That matches time order only while every
     * value has the same fixed-width format.
     */
    @Query("SELECT * FROM chat_messages WHERE conversationId = :conversationId ORDER BY createdOn DESC")
    DataSource.Factory<Integer, ChatMessage> pagedMessages(String conversationId);

    @Query("SELECT COUNT(*) FROM chat_messages WHERE conversationId = :conversationId")
    int countMessages(String conversationId);

    /** The newest message's id. */
    @Query("SELECT messageId FROM chat_messages WHERE conversationId = :conversationId ORDER BY createdOn DESC LIMIT 1")
    String getFirst(String conversationId);

    @Query("SELECT * FROM chat_members WHERE conversationId = :conversationId")
    LiveData<List<ChatMemberEntity>> members(String conversationId);

    /**
     * Null while no matching member exists; the unique index allows at most one match.
     */
    @Query("SELECT name FROM chat_members WHERE conversationId = :conversationId AND userId = :userId")
    LiveData<String> memberName(String conversationId, String userId);

    /**
     * This and the following updates match by messageId and change nothing when no row has it.
     */
    @Query("UPDATE chat_messages SET unreadCount = :unreadCount WHERE messageId = :messageId")
    void updateUnreadCount(String messageId, int unreadCount);

    @Query("UPDATE chat_messages SET status = :status WHERE messageId = :messageId")
    void updateMessageStatus(String messageId, String status);

    @Query("UPDATE chat_messages SET isRead = :isRead WHERE messageId = :messageId")
    void updateMessageReadStatus(String messageId, boolean isRead);

    @Query("UPDATE chat_messages SET modifiedOn = :modifiedOn WHERE messageId = :messageId")
    void updateModifiedTime(String messageId, String modifiedOn);

    /**
     * An empty list deletes nothing.
     */
    @Query("DELETE FROM chat_messages WHERE messageId IN (:messageIds)")
    void deleteChatMessages(List<String> messageIds);

    /**
     * Removes the messages of every conversation; conversations and members are kept.
     */
    @Query("DELETE FROM chat_messages")
    void deleteAllMessages();
}
