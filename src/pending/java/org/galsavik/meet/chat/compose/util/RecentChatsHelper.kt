/*
 * Builds the preview text for a conversation's last message and turns a Conversation into
 * ChatParams before opening the chat screen. getLastMessageText picks one string by checking
 * attachments, recordings, message text and system text in that order, and hands attachments to
 * senderOrReciever. startChatActivity shows loading on the view model, fills the params on
 * Dispatchers.Default, then stops loading and starts the chat if an activity was passed. Both
 * paths read the current user's id from SharedPreferencesManager to tell the user's own messages
 * and membership apart.
 */
package org.galsavik.meet.chat.compose.util

import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import com.galsavik.rilconferences.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.galsavik.meet.chat.ChatParams
import org.galsavik.meet.chat.model.Conversation
import org.galsavik.meet.chat.model.ConversationEntity
import org.galsavik.meet.chat.viewmodel.ChatViewModel
import org.galsavik.meet.common.extensions.isValidAndNotEmpty
import org.galsavik.meet.common.extensions.markDownChatMessage
import org.galsavik.meet.common.utilities.HelperUtility
import org.galsavik.meet.contacts.model.GroupListModel
import org.galsavik.meet.contacts.model.LocalSyncContacts
import org.galsavik.meet.contacts.utils.ContactsUtility
import org.galsavik.meet.libraries.richtexteditor.components.MarkdownConverter
import org.galsavik.meet.network.sharedpreferences.data.SharedPreferencesManager

/**
 * The injected context supplies string resources and the device contact lookups used while
 * building chat params.
 */
@StabilityInferred(parameters = 0)
class RecentChatsHelper @Inject constructor(
    private val context: Context,
) {

    /**
     * Returns the sent-file text if the current user created the last message,
     * otherwise the received-file text.
     */
    private fun senderOrReciever(
        conversation: Conversation,
        context: Context,
        manager: SharedPreferencesManager,
    ): String {
        var lastMessageText: String
        lastMessageText =
            if (conversation.lastMessageComponent?.createdBy == manager.getGetOwnerId) {
                context.getString(R.string.user_send_a_file)

            } else {
                context.getString(R.string.user_received_a_file)
            }
        return lastMessageText
    }

    /** Returns the user's full name from preferences if the given name is empty. */
    fun getFromPrefIfEmpty(
        name: String,
        pref: SharedPreferencesManager,
    ): String {
        // Only a truly empty name falls back, so "" with stored names "Ann" and "Lee" gives "Ann
        // Lee", while a name made of spaces is returned unchanged.
        return if (name.isEmpty()) "${pref.getGetName} ${pref.getGetLastName}" else name
    }

    /**
     * Get the last message text string. If no message set default deleted string*/
    fun getLastMessageText(
        conversation: Conversation,
        pref: SharedPreferencesManager,
    ): String {
        // The checks run in a fixed order: a message with both attachments and text shows the file
        // text, and recordings are checked only when there are no attachments.
        return if (conversation.lastMessageComponent != null) {
            if (!conversation.lastMessageComponent?.messageComponent?.messageAttachments.isNullOrEmpty()) {
                senderOrReciever(conversation, context, pref)
            } else if (!conversation.lastMessageComponent?.systemComponent?.meetingRecordings.isNullOrEmpty()) {
                context.getString(R.string.recording_available)//Recording available
            } else {
                if (conversation.lastMessageComponent?.messageComponent?.text.isValidAndNotEmpty()) {
                    // Text that parses as JSON goes through jsonToPlainText; any other text is
                    // formatted with markDownChatMessage, rendered by markdownToSpan and then
                    // turned into a string.
                    val isJson = MarkdownConverter().isJson(
                        conversation.lastMessageComponent?.messageComponent?.text?.trim(),
                    )
                    if (isJson) {
                        MarkdownConverter().jsonToPlainText(
                            conversation.lastMessageComponent?.messageComponent?.text.toString().trim(),
                        )
                    } else {
                        MarkdownConverter().markdownToSpan(
                            conversation.lastMessageComponent?.messageComponent?.text.toString().trim()
                                .markDownChatMessage()
                        ).toString()
                    }
                } else {
                    // When there is neither message text nor system text, calling toString on the
                    // null result produces the literal text "null".
                    conversation.lastMessageComponent?.systemComponent?.systemComponentMessage?.trim()
                        .toString()
                }
            }
        } else {
            // A conversation with no last message component is shown with the deleted-message
            // string.
            context.getString(R.string.last_message_deleted)
        }
    }

    fun isUserChat(chatId: String?): Boolean {
        // Returns true only for a non-null id that passes isValidAndNotEmpty and starts with a
        // lowercase "u".
        return if(chatId == null) false
        else{
            chatId.isValidAndNotEmpty() && chatId.startsWith("u")
        }
    }

    /** Start a new chat activity */
    suspend fun startChatActivity(
        conversation: Conversation,
        manager: SharedPreferencesManager,
        activity: AppCompatActivity?,
        model: ChatViewModel,
    ) {
        // The params object is created outside withContext so the background block can fill it and
        // the code after the block can pass it to ChatParams.start.
        val paramsNew = ChatParams.Params()
        // Loading is shown before the switch to the background dispatcher and stopped only after
        // the block has returned.
        model.showLoading()
        withContext(Dispatchers.Default) {
            val map = HashMap<String, String>()
            val dataProtectionMap = HashMap<String, Boolean>()
            val updatedList: ArrayList<String> = ArrayList()
            val users = LocalSyncContacts()
            val groupModel = GroupListModel()
            val conversationEntity = ConversationEntity()
            conversationEntity.conversationId = conversation.id
            conversationEntity.context = conversation.context
            conversationEntity.name = conversation.name
            conversationEntity.createdBy = conversation.createdBy
            conversationEntity.modifiedOn = conversation.modifiedOn
            conversationEntity.createdOn = conversation.createdOn
            conversationEntity.owners = conversation.owners
            // Collects the OTT flag of each member who is listed as an owner; nothing is stored if
            // ownersIsOTTList on the params is null.
            val ownersIsOTTList = conversation.members.filter { conversation.owners.contains(it.userId) }
            for (ottState in ownersIsOTTList) {
                paramsNew.ownersIsOTTList?.put(ottState.userId, ottState.isOTT)
            }
            val contactList = ArrayList<LocalSyncContacts>()
            // Each member adds a full-name entry, a data protection flag and its id, in member
            // order, to the maps and the list.
            for (conversationMember in conversation.members) {
                dataProtectionMap[conversationMember.userId] = conversationMember.isDataProtection
                map[conversationMember.userId] =
                    HelperUtility.getFullNameOfLocalSyncContact(conversationMember.name, conversationMember.lname, context)
                updatedList.add(conversationMember.userId)
                // The single users object is overwritten for every member other than the current
                // user, so it ends up holding the last such member.
                if (conversationMember.userId != manager.getGetOwnerId) {
                    users.emailid = conversationMember.email ?: ""
                    users.name = conversationMember.name ?: ""
                    users.lname = conversationMember.lname ?: ""
                    users.phoneNo = conversationMember.phoneNo ?: ""
                    users.userId = conversationMember.userId
                    users.imageMeta = conversationMember.imageMeta
                }

                // Owner details on the group model come from the member whose id equals the first
                // owner.
                if (conversation.owners.isNotEmpty() && conversationMember.userId == conversation.owners[0]) {
                    groupModel.userId = conversation.owners[0]
                    groupModel.ownerName = conversationMember.name
                    groupModel.ownerLName = conversationMember.lname
                    groupModel.ownerEmailId = conversationMember.email ?: ""
                    groupModel.ownerPhoneNo = conversationMember.phoneNo ?: ""
                    groupModel.imageMeta = conversationMember.imageMeta
                }

                // A member whose phone number is in the device contacts and who has no email is
                // shown under the device contact name with an empty last name.
                if (ContactsUtility.contactExists(context, conversationMember.phoneNo) && TextUtils.isEmpty(conversationMember.email)) {
                    val contactName = ContactsUtility.getContactName(context, conversationMember.phoneNo)
                    val singleContact =
                        LocalSyncContacts(
                            conversationMember.userId,
                            contactName,
                            "",
                            conversationMember.imageMeta,
                            conversationMember.email ?: "",
                            conversationMember.phoneNo ?: "",
                        )
                    contactList.add(singleContact)
                } else {
                    val singleContact =
                        LocalSyncContacts(
                            conversationMember.userId,
                            conversationMember.name ?: "",
                            conversationMember.lname ?: "",
                            conversationMember.imageMeta,
                            conversationMember.email ?: "",
                            conversationMember.phoneNo ?: "",
                        )
                    contactList.add(singleContact)
                }
            }
            paramsNew.memberDataProtectionStatusList = dataProtectionMap
            paramsNew.me = conversation.name.isEmpty()
            paramsNew.conversation = conversationEntity
            paramsNew.usernameList = map
            paramsNew.unreadCount = conversation.unreadCount
            paramsNew.lastMessageId = conversation.lastMessageId
            // Classroom mode applies to restricted chats unless the current user is the first
            // owner.
            paramsNew.classroomMode =
                conversation.restrictedChat && manager.getGetOwnerId != conversation.owners[0]
            // A missing context is treated as a group chat
            if (conversation.context?.contains("g-") != false || conversation.context?.contains("r-") != false) {
                groupModel.title = conversation.name
                groupModel.id = conversation.context ?: ""
                groupModel.meetingDate = conversation.createdOn
                // asReversed returns a live reversed view, so once contactList is reversed in
                // place the group model sees the original member order while groupUsersData gets
                // the reversed list.
                if (updatedList.toMutableList() is ArrayList<*>) {
                    paramsNew.members = updatedList.toMutableList()
                    groupModel.members = contactList.asReversed()
                    contactList.reverse()
                } else {
                    paramsNew.members = updatedList
                    groupModel.members = contactList
                }
                paramsNew.ownerId = conversation.createdBy
                paramsNew.context = conversation.context
                paramsNew.name = conversation.name
                paramsNew.chatDescription = ""
                paramsNew.groupModel = groupModel
                paramsNew.groupOwnerEmailId = groupModel.ownerEmailId
                paramsNew.groupUsersData = contactList
            } else {
                paramsNew.context = conversation.context
                paramsNew.members = updatedList
                // For one-to-one chats the owner is the current user, or an empty string if no id
                // is stored.
                paramsNew.ownerId = manager.getGetOwnerId ?: ""
                paramsNew.name = conversation.name
                paramsNew.chatDescription = "Chat"
                paramsNew.recipientName = ""
                // The member user model and the name fallback are applied only when the
                // conversation has a non-empty context.
                if (conversation.context?.isNotEmpty() == true) {
                    paramsNew.userModel = users
                    // Fall back to the member's name when the conversation name is empty or contains "null"
                    if (conversation.name.isEmpty() || conversation.name.contains("null")) {
                        paramsNew.name = users.name + " " + users.lname
                    }
                }
            }
            // The block returns the same params object that was filled in place.
            paramsNew
        }
        model.stopLoading()
        // With a null activity the params are built and loading stops, but no chat screen is
        // started.
        activity?.let { ChatParams.start(it, paramsNew) }
    }
}
