/*
 * Single-method callback asked to close the private chat.
 */
package org.galsavik.meet.chat.fragments;

public interface ClosePrivateChat {
        void closePrivateChat();
        }
