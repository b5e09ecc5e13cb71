/*
 * Wraps each chat endpoint of the app's ApiService in a suspend function that returns a Result
 * instead of throwing. Every endpoint goes through call(), which runs the request on the
 * apiService from NetworkUtility.getInstance. JSON bodies are built by body(). Guest and member
 * variants differ only by the path word, which comes from who() or a literal. Callers must run
 * these from a coroutine and read the outcome from the returned value.
 */
package org.galsavik.meet.conference.repository

import android.content.Context
import app.main.core.network.ApiService
import app.main.core.network.NetworkUtility
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.galsavik.meet.chat.model.ChatMessage
import org.galsavik.meet.chat.model.Conversation
import org.galsavik.meet.chat.model.GetChatMessagesResponse
import org.galsavik.meet.chat.model.GetConversationsResponse
import org.galsavik.meet.chat.model.GuestDetailsModel
import org.galsavik.meet.chat.model.PrivateChatParticipantsModel
import org.galsavik.meet.conference.model.ChatDetailsRequest
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.network.data.NetworkError
import org.galsavik.meet.network.data.Result
import org.galsavik.meet.webinar.model.SuccessResponse
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The backend's chat: conversations, their messages and files. Each call answers a Result; a
 * refusal is a Failure with the HTTP status and the backend's message, no answer a Failure with 0.
 */
class ConferenceChatRepository(context: Context) {
    private val network = NetworkUtility.getInstance(context)

    /**
     * Runs the request with apiService as receiver. An HttpException keeps its status and the
     * parsed error message. Any other exception, such as no connection, becomes status 0 with the
     * exception's own message, which may be null.
     */
    private suspend fun <T> call(request: suspend ApiService.() -> T): Result<T> = try {
        Result.Success(network.apiService.request())
    } catch (e: HttpException) {
        Result.Failure(NetworkError(e.code(), NetworkUtility.getErrorMessage(e)))
    } catch (e: Exception) {
        Result.Failure(NetworkError(0, e.message))
    }

    /**
     * Serializes the JSON object to text and wraps it as an application/json request body.
     */
    private fun JSONObject.body(): RequestBody = toString().toRequestBody("application/json".toMediaType())

    /**
     * Gives the path word that picks guest or member endpoints: who(true) is "guest" and
     * who(false) is "thread". For example, sendMarkReadStatus(id, ids, true) calls
     * markRead("guest", id, ...).
     */
    private fun who(isGuest: Boolean) = if (isGuest) "guest" else "thread"

    suspend fun createConversation(members: List<String>, owners: List<String>, name: String?, context: String?): Result<Conversation> =
        call { createConversation(mapOf("members" to members, "owners" to owners, "name" to name, "context" to context)) }

    suspend fun getConversation(conversationId: String): Result<Conversation> = call { getConversation(conversationId) }

    suspend fun getConversations(): Result<GetConversationsResponse> = call { getConversations() }

    /**
     * offset and limit pass straight through for paging; no range check is made here.
     */
    suspend fun getChatMessages(conversationId: String, offset: Int, limit: Int): Result<GetChatMessagesResponse> =
        call { getChatMessages(conversationId, offset, limit) }

    suspend fun getGroupDetails(groupId: String): Result<GroupListModel> = call { getGroup(groupId) }

    /**
     * Uses the same literal words as who(): "guest" here and "thread" in getChatDetails below.
     */
    suspend fun getChatDetailsForGuest(request: ChatDetailsRequest): Result<GuestDetailsModel> = call { getChatDetails("guest", request) }

    suspend fun getChatDetails(request: ChatDetailsRequest): Result<GuestDetailsModel> = call { getChatDetails("thread", request) }

    suspend fun getChatFiles(conversationId: String): Result<GetChatMessagesResponse> = call { getChatFiles(conversationId) }

    suspend fun sendChatMessage(conversationId: String, message: JSONObject): Result<ChatMessage> =
        call { sendChatMessage(conversationId, message.body()) }

    /**
     * Takes no conversation id; only the JSON body goes to the in-call endpoint.
     */
    suspend fun sendMessageInCall(message: JSONObject): Result<ChatMessage> = call { sendMessageInCall(message.body()) }

    suspend fun getInsideCallParticipant(conversationId: String, meetingId: String): Result<ArrayList<PrivateChatParticipantsModel>> =
        call { getCallParticipants(conversationId, meetingId) }

    suspend fun deleteChatMessage(conversationId: String, messageIds: JSONObject): Result<SuccessResponse> =
        call { deleteChatMessages(who(false), conversationId, messageIds.body()) }

    suspend fun deleteChatMessageForGuest(conversationId: String, messageIds: JSONObject): Result<SuccessResponse> =
        call { deleteChatMessages(who(true), conversationId, messageIds.body()) }

    suspend fun sendMarkReadStatus(conversationId: String, messageIds: JSONObject, isGuest: Boolean): Result<SuccessResponse> =
        call { markRead(who(isGuest), conversationId, messageIds.body()) }
}
