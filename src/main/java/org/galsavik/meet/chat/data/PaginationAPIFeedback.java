/*
 * Reports a paged fetch's result: flags for further pages, or an error code.
 */
package org.galsavik.meet.chat.data;

public interface PaginationAPIFeedback {

    void onSuccess(boolean hasNextMessages,boolean hasPreviousMessages);
    void onFailure(int errorCode);
}
