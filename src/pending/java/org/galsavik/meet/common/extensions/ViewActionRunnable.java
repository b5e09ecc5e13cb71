/*
 * Runnable that holds a View and an opcode, and when run hands the view to one of five static view
 * tasks chosen by that opcode. Both fields are final, so each instance always runs the same task.
 */
package org.galsavik.meet.common.extensions;

import android.view.View;

import org.galsavik.meet.common.util.ViewUtility;
import org.galsavik.meet.webinar.ui.activity.WebinarVideoActivity;

public final class ViewActionRunnable implements Runnable {
    public final int opcode;
    public final View view;

    public ViewActionRunnable(View view, int i) {
        this.opcode = i;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.opcode;
        View view = this.view;
        // Opcodes 0 to 3 each pick a fixed handler, and any other value, including a negative one,
        // runs WebinarVideoActivity's task.
        switch (i) {
            case 0:
                Extensions.runPostedViewTask(view);
                return;
            case 1:
                ViewExtensionsKt.runPostedViewTask(view);
                return;
            case 2:
                ViewExtensionsKt.runFollowUpViewTask(view);
                return;
            case 3:
                ViewUtility.runPostedViewTask(view);
                return;
            default:
                WebinarVideoActivity.runPostedViewTask(view);
                return;
        }
    }
}
