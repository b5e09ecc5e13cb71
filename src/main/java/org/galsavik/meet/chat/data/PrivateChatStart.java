/*
 * Callback pair for opening the call screen and removing registered listeners.
 */
package org.galsavik.meet.chat.data;

public interface PrivateChatStart {

    void openCallActivity();
    void removeListeners();
}
