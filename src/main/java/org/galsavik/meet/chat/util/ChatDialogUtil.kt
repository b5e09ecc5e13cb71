/*
 * Shows a one-button alert that shows the given text; only the OK button runs the callback.
 */
package org.galsavik.meet.chat.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.galsavik.meet.chat.model.ChatMessage

object ChatDialogUtil {
    /** Shows the answer to an attachment with OK, which runs onDismiss. */
    fun showAttachmentResponsePopUp(
        context: Context, responseText: String, shareMiniApp: Boolean, message: ChatMessage?,
        cancelable: Boolean, onDismiss: () -> Unit
    ) {
        // When cancelable, back or an outside tap closes the dialog without running onDismiss.
        AlertDialog.Builder(context).setMessage(responseText).setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok) { _, _ -> onDismiss() }.show()
    }
}
