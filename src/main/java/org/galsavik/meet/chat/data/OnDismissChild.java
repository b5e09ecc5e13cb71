/*
 * Single-method callback for signalling that a child has been dismissed.
 */
package org.galsavik.meet.chat.data;

public interface OnDismissChild {

    void onDismissChild();
}
