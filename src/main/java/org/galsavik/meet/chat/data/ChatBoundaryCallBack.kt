/*
 * Fetches chat messages from the network for a Paging list whenever the local list is empty or an
 * edge item is loaded, always passing ChatRepository the same conversation, meeting and group
 * parameters. The public flags are shared by all three callbacks and are updated by the feedback
 * objects each fetch receives, and later fetches check them first. Edge fetches run on the IO
 * dispatcher in the supplied scope.
 */
package org.galsavik.meet.chat.data

import androidx.paging.PagedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.galsavik.meet.chat.model.ChatMessage

class ChatBoundaryCallBack(
    private val chatRepository: ChatRepository,
    private val conversationId: String,
    isMeetingChatRequested: Boolean,
    private val isGuest: Boolean,
    private val meetingId: String,
    private val groupId: String,
    isWebinar: Boolean,
    private val scope: CoroutineScope

) : PagedList.BoundaryCallback<ChatMessage>() {

    /**
     * Offset used for front-edge fetches; nothing in this class changes it.
     */
    var offsetForFront = 0
    var isPreviousMsgPresentInDB = false
    var isMoreAvailable = true
    var isUnreadLoaded = false
    /**
     * Webinars never take the meeting-chat path, whatever the caller requested.
     */
    private val isMeetingChat = if (isWebinar) false else isMeetingChatRequested

    /**
     * Called when the data is loaded from the database and list is empty
     */

    override fun onZeroItemsLoaded() {
        super.onZeroItemsLoaded()

        // Empty list: fetch from offset 0 and record whether more pages exist and whether earlier
        // messages are already stored.
        chatRepository.getChatMessagesByOffSet(
            conversationId,
            isMeetingChat,
            meetingId,
            isGuest,
            groupId,
            0,
            object : PaginationAPIFeedback {
                override fun onSuccess(moreAvailable: Boolean, previousMsgPresent: Boolean) {
                    isMoreAvailable = moreAvailable
                    isPreviousMsgPresentInDB = previousMsgPresent
                }

                override fun onFailure(errorCode: Int) {

                }
            }
        )

    }

    /**
     * Called when the data is loaded from the database
     */
    override fun onItemAtEndLoaded(itemAtEnd: ChatMessage) {
        super.onItemAtEndLoaded(itemAtEnd)
        scope.launch(Dispatchers.IO) {
            val chatCount = chatRepository.getChatCount(conversationId)
            // A small non-empty local history is treated as complete. For example, 12 stored
            // messages skip the fetch, while 0 or 25 continue, and the stored count becomes the
            // next offset.
            if (chatCount != 0 && chatCount < 20) {
                return@launch
            }
            if (!isPreviousMsgPresentInDB && isMoreAvailable) {
                chatRepository.getChatMessagesByOffSet(
                    conversationId,
                    isMeetingChat,
                    meetingId,
                    isGuest,
                    groupId,
                    chatCount,
                    EndLoadFeedback(this@ChatBoundaryCallBack)
                )
            }

        }
    }

    override fun onItemAtFrontLoaded(itemAtFront: ChatMessage) {
        super.onItemAtFrontLoaded(itemAtFront)
        scope.launch(Dispatchers.IO) {
            if (!isUnreadLoaded && isMoreAvailable) {
                chatRepository.getChatMessagesByOffSet(
                    conversationId, isMeetingChat, meetingId, isGuest, groupId,offsetForFront,
                    FrontLoadFeedback(this@ChatBoundaryCallBack, itemAtFront)
                )
            }
        }

    }
}
