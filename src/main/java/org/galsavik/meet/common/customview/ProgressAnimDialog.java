/*
 * Builds, configures and shows the progress dialog in one static call, and returns it so the
 * caller can dismiss it when the request ends.
 */
package org.galsavik.meet.common.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

/**
 * A small dialog with a spinner and a message, shown while a request runs.
 */
public class ProgressAnimDialog extends Dialog {
    public ProgressAnimDialog(Context context) {
        super(context);
    }

    public static ProgressAnimDialog show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressAnimDialog dialog = new ProgressAnimDialog(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress_anim);
        ((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        // Runs when the user cancels a cancelable dialog or cancel() is called; a plain dismiss
        // does not run it.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
