/*
 * Defines the two callbacks that ChatActivity implements for the shared-files list. One carries
 * file taps, deletes and expired-token notices, and the other shows its empty or error text.
 */
package org.galsavik.meet.chat.view.adapter

import org.galsavik.meet.chat.model.ChatMessage

/** What the shared-files list tells its screen: a file opened or an action on it, a delete. */
interface OnItemClickListener {
    fun onConversationImageViewClicked(message: ChatMessage, actionId: Int)

    fun onDelete(conversationId: String?, message: ChatMessage)

    fun setRefreshTokenExpired(expired: Boolean)
}

/** Shows the shared-files list's empty state. */
interface FilesUIHelper {
    fun setError(message: String)
}
