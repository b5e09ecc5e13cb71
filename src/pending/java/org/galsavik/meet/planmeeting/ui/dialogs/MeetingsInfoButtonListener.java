/*
 * Turns a View click into a call to one of MeetingsInfoDialogHelper's two static button handlers,
 * passing every captured value plus the clicked view. All state is fixed at construction, so a
 * given listener instance always triggers the same handler with the same meeting, flag, callback
 * and dialog.
 */
package org.galsavik.meet.planmeeting.ui.dialogs;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.functions.Function1;

import model.MeetingInfo;

public final class MeetingsInfoButtonListener implements View.OnClickListener {
    /** 0 selects the primary button handler, any other value the secondary one. */
    public final int kind;

    public final MeetingsInfoDialogHelper helper;
    public final MeetingInfo meetingInfo;
    public final boolean flag;
    public final Function1 callback;
    public final Dialog dialog;

    /**
     * kind is stored exactly as given: 0 picks the primary handler, while 1 or -1 both pick the
     * secondary one.
     */
    public MeetingsInfoButtonListener(MeetingsInfoDialogHelper helper, MeetingInfo meetingInfo, boolean flag, Function1 callback, Dialog dialog, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.meetingInfo = meetingInfo;
        this.flag = flag;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        switch (this.kind) {
            case 0:
                // The helper is passed explicitly as the first argument because the handlers are
                // static.
                MeetingsInfoDialogHelper.onPrimaryButtonClick(this.helper, this.meetingInfo, this.flag, this.callback, this.dialog, it);
                break;
            default:
                MeetingsInfoDialogHelper.onSecondaryButtonClick(this.helper, this.meetingInfo, this.flag, this.callback, this.dialog, it);
                break;
        }
    }
}
