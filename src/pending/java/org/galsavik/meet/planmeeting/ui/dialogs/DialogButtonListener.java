/*
 * Routes a button click on a dialog to one of two static handlers, passing along the dialog, a
 * no-argument callback and the clicked view. Which handler runs is fixed at construction by the
 * constructor's parameter order, so one class serves both dialogs.
 */
package org.galsavik.meet.planmeeting.ui.dialogs;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.functions.Function0;

import org.galsavik.meet.webinar.ui.dialog.WebinarFeedbackDialog;

public final class DialogButtonListener implements View.OnClickListener {
    /** 0 sends clicks to the meetings info dialog, any other value to the webinar feedback dialog. */
    public final int kind;

    public final Dialog dialog;
    public final Function0 callback;

    /**
     * Dialog-first order sets kind to 1, which routes to WebinarFeedbackDialog; swapping the two
     * arguments compiles and silently picks the other dialog's handler.
     */
    public DialogButtonListener(Dialog dialog, Function0 callback) {
        this.kind = 1;
        this.dialog = dialog;
        this.callback = callback;
    }

    public DialogButtonListener(Function0 callback, Dialog dialog) {
        this.kind = 0;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.kind) {
            case 0:
                MeetingsInfoDialogHelper.onDialogButtonClick(this.dialog, this.callback, it);
                break;
            default:
                WebinarFeedbackDialog.onFeedbackButtonClick(this.dialog, this.callback, it);
                break;
        }
    }
}
