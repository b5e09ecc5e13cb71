/*
 * Runnable that wraps a Function0 callback and, when run, passes it to one of two handlers chosen
 * by the opcode fixed at construction.
 */
package org.galsavik.meet.common.extensions;

import kotlin.jvm.functions.Function0;

import org.galsavik.meet.participants.ParticipantDialogExtKt;

public final class Function0ActionRunnable implements Runnable {
    public final int opcode;
    public final Function0 callback;

    public Function0ActionRunnable(Function0 function0, int i) {
        this.opcode = i;
        this.callback = function0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.opcode;
        Function0 function0 = this.callback;
        // Opcode 0 goes to Extensions$setOnVeryLongClickListener$1, and every other value,
        // including negatives, falls to ParticipantDialogExtKt.
        switch (i) {
            case 0:
                Extensions$setOnVeryLongClickListener$1.invokeCallback(function0);
                return;
            default:
                ParticipantDialogExtKt.invokeCallback(function0);
                return;
        }
    }
}
