/*
 * Callback that closes the chat screen, flagging whether a chat-button click caused it.
 */
package org.galsavik.meet.chat.data;

public interface OnCloseChatActivity {

    void closeChatActivity(boolean isFromChatButtonClick);
}
