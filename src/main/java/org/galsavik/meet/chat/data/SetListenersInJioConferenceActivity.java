/*
 * Callbacks that set up or remove upload listeners and files, and set chat-related flags.
 */
package org.galsavik.meet.chat.data;

public interface SetListenersInJioConferenceActivity {

    void setUploadFileListener();
    public void setChatFirstTimeFlag();

    void removeUploadListener();

    void removeUploadedFile();

    void setPrivateChatDropdownShown();
}
