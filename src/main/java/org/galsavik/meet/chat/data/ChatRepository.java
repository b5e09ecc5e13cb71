/*
 * Declares the chat data contract: callers store and read messages, count them, look up titles and
 * members, clear stored data, and watch loading states. Values that change over time come back as
 * LiveData. The message list is exposed as a paging DataSource.Factory keyed by Integer.
 */
package org.galsavik.meet.chat.data;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.galsavik.meet.chat.model.ChatMemberEntity;
import org.galsavik.meet.chat.model.ChatMessage;

public interface ChatRepository {

    void saveMessages(ArrayList<ChatMessage> chatMessages);

    int getChatCount(@NotNull String conversationId);

    void clearAllData();

    LiveData<String> getConversationTitleForOneToOneChat(String conversationId, String privateChatUserId);

    /**
     * Returns nothing. The outcome, including whether newer or older pages exist, or an error
     * code, arrives later through paginationAPIFeedback.
     */
    void getChatMessagesByOffSet(String conversationId,
                                 Boolean isMeetingChat,
                                 String meetingId,
                                 Boolean isGuest,
                                 String groupId,
                                 int offset,
                                 PaginationAPIFeedback paginationAPIFeedback);

    DataSource.Factory<Integer, ChatMessage> getChatMessages(String conversationId);

    LiveData<DataLoadingStatus.LoadingStatus> getChatMessageLoadingStatus();

    LiveData<List<ChatMemberEntity>> getChatMembers(String conversationId);

    LiveData<DataLoadingStatus.LoadingStatus> getParticipantListLoadingStatus();
}
