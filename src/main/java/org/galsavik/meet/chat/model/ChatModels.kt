/*
 * Mutable holders for backend answers, plus two value events. Conversation keeps its members as
 * LocalSyncContacts, the contacts' model, and owners as a list that defaults to empty.
 * GetChatMessagesResponse is what ChatRepositoryImpl reads each page from. The data classes
 * compare by value, so two ConversationIDChangeEvents with the same id are equal.
 */
package org.galsavik.meet.chat.model

import org.galsavik.meet.contacts.model.LocalSyncContacts

/** A conversation as the backend answers it, with its members. */
class Conversation {
    var id: String = ""
    var name: String? = null
    var context: String? = null
    var createdBy: String? = null
    var tenantId: String? = null
    var createdOn: String? = null
    var modifiedOn: String? = null
    var unreadCount: Int = 0
    var owners: List<String> = emptyList()
    var members: List<LocalSyncContacts>? = null
}

/** The user's conversations. */
class GetConversationsResponse {
    var conversations: List<Conversation> = emptyList()
}

/** A page of a conversation's messages (or of those with files), newest first. */
class GetChatMessagesResponse {
    var messages: List<ChatMessage> = emptyList()
}

/** A meeting's chat and its members. */
class GuestDetailsModel {
    var conversationId: String? = null
    var members: List<LocalSyncContacts>? = null
}

/** Someone in the call who can be chatted with privately. */
class PrivateChatParticipantsModel {
    var userId: String? = null
    var name: String? = null
}

/** The conversation of the current chat now has this id. */
data class ConversationIDChangeEvent(val id: String)

/** A file the cloud storage holds after an upload: its id, name, size and link. */
data class FileUploadEntity(val fileID: String?, val fileName: String?, val fileSize: String?, val downloadURL: String?)
