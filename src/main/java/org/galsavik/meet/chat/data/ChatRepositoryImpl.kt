/*
 * Serves a chat screen from the local database. getChatMessages hands out Room's paged source, and
 * getChatMessagesByOffSet fills that source by fetching a page from ConferenceChatRepository on a
 * background scope and inserting it, after which Room's invalidation shows the new rows. Progress
 * is posted to loadingStatus as LOADING and then COMPLETED or FAILURE, and the outcome also goes
 * to the given PaginationAPIFeedback. EndLoadFeedback and FrontLoadFeedback are such feedbacks and
 * write flags on a ChatBoundaryCallBack. The other DAO-backed methods run on the caller's thread.
 */
package org.galsavik.meet.chat.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.galsavik.meet.chat.dao.ConversationsDao
import org.galsavik.meet.chat.model.ChatMemberEntity
import org.galsavik.meet.chat.model.ChatMessage
import org.galsavik.meet.conference.repository.ConferenceChatRepository
import org.galsavik.meet.network.data.Result

/**
 * The chat's messages: the database is what the screen pages through; pages of older messages are
 * fetched from the backend by offset (20 at a time) and stored there.
 */
class ChatRepositoryImpl(
    private val conversationsDao: ConversationsDao,
    private val conferenceChatRepository: ConferenceChatRepository?
) : ChatRepository {
    /**
     * With SupervisorJob, one failed fetch does not cancel the scope, so later fetches still run.
     * Nothing here cancels the scope, so a fetch in flight completes even after the screen has
     * gone.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val loadingStatus = MutableLiveData<DataLoadingStatus.LoadingStatus>()
    private val participantLoadingStatus = MutableLiveData<DataLoadingStatus.LoadingStatus>()

    override fun saveMessages(chatMessages: ArrayList<ChatMessage>) = conversationsDao.insertMessages(chatMessages)

    override fun getChatCount(conversationId: String): Int = conversationsDao.countMessages(conversationId)

    override fun clearAllData() = conversationsDao.deleteAllMessages()

    override fun getConversationTitleForOneToOneChat(conversationId: String, privateChatUserId: String): LiveData<String> =
        conversationsDao.memberName(conversationId, privateChatUserId)

    /**
     * Fetches the page at the offset and stores it. Success tells whether a full page came (more
     * may follow) and whether every message of it was stored already.
     */
    override fun getChatMessagesByOffSet(
        conversationId: String, isMeetingChat: Boolean, meetingId: String, isGuest: Boolean,
        groupId: String, offset: Int, paginationAPIFeedback: PaginationAPIFeedback
    ) {
        // postValue works from any thread. A later post before delivery replaces an earlier one,
        // so a quick fetch may show only COMPLETED.
        loadingStatus.postValue(DataLoadingStatus.LoadingStatus.LOADING)
        scope.launch {
            // With no repository the when receives null and falls to else, which marks FAILURE
            // without calling the feedback.
            when (val result = conferenceChatRepository?.getChatMessages(conversationId, offset, PAGE_SIZE)) {
                is Result.Success -> {
                    // data may be null; orEmpty turns that into an empty page.
                    val messages = result.data?.messages.orEmpty()
                    // The check must come before the insert, or every message would be found.
                    // all() on an empty page gives true, which is why the feedback also requires a
                    // non-empty page.
                    val stored = messages.all { conversationsDao.findMessage(it.messageId) != null }
                    // Fetched messages are tied to the requested conversation before storing,
                    // overriding whatever they carried.
                    messages.forEach { it.conversationId = conversationId }
                    conversationsDao.insertMessages(messages)
                    loadingStatus.postValue(DataLoadingStatus.LoadingStatus.COMPLETED)
                    // A full page of 20 means more may follow; 19 or fewer means the end was
                    // reached. The second flag is true only for a non-empty page that was already
                    // fully stored.
                    paginationAPIFeedback.onSuccess(messages.size == PAGE_SIZE, messages.isNotEmpty() && stored)
                }
                is Result.Failure -> {
                    loadingStatus.postValue(DataLoadingStatus.LoadingStatus.FAILURE)
                    paginationAPIFeedback.onFailure(result.networkError.errorCode)
                }
                else -> loadingStatus.postValue(DataLoadingStatus.LoadingStatus.FAILURE)
            }
        }
    }

    override fun getChatMessages(conversationId: String): DataSource.Factory<Int, ChatMessage> =
        conversationsDao.pagedMessages(conversationId)

    override fun getChatMessageLoadingStatus(): LiveData<DataLoadingStatus.LoadingStatus> = loadingStatus

    override fun getChatMembers(conversationId: String): LiveData<List<ChatMemberEntity>> = conversationsDao.members(conversationId)

    override fun getParticipantListLoadingStatus(): LiveData<DataLoadingStatus.LoadingStatus> = participantLoadingStatus

    companion object {
        /**
         * This is both the page size asked of the backend and the full-page test after each fetch.
         */
        const val PAGE_SIZE = 20
    }
}

/** After a page at the end: whether more may follow, and whether the page was stored already. */
class EndLoadFeedback(private val callBack: ChatBoundaryCallBack) : PaginationAPIFeedback {
    /**
     * Called from the IO scope, so these writes happen off the main thread.
     */
    override fun onSuccess(hasNextMessages: Boolean, hasPreviousMessages: Boolean) {
        callBack.isMoreAvailable = hasNextMessages
        callBack.isPreviousMsgPresentInDB = hasPreviousMessages
    }

    /**
     * A failure leaves both flags as they were.
     */
    override fun onFailure(errorCode: Int) {
    }
}

/** After the newest page: the unread messages at the front are loaded. */
class FrontLoadFeedback(private val callBack: ChatBoundaryCallBack, private val itemAtFront: ChatMessage) : PaginationAPIFeedback {
    /**
     * Sets the flag on any success, whatever the page held; a failure leaves it unchanged.
     */
    override fun onSuccess(hasNextMessages: Boolean, hasPreviousMessages: Boolean) {
        callBack.isUnreadLoaded = true
    }

    override fun onFailure(errorCode: Int) {
    }
}
