/*
 * Packs a small integer case and one target object into a single Runnable, so that many unrelated
 * deferred tasks share one class. run() casts the target to the type its case expects and passes
 * it to one static method. Cases 0 to 8 each map to their own method, and any other value falls
 * through to the web socket manager. A target whose type does not match its case makes run() throw
 * ClassCastException.
 */
package org.galsavik.meet.chat.data;

import android.widget.AdapterView;

import org.galsavik.meet.chat.fragments.ChatFragment;
import org.galsavik.meet.common.customview.ComingSoonDialogFragment;
import org.galsavik.meet.common.customview.CustomView;
import org.galsavik.meet.common.util.OnSingleClickListener;
import org.galsavik.meet.conference.view.viewmodel.ParticipantsViewModel;
import org.galsavik.meet.conference.view.widget.composite.CompositeAdapter;
import org.galsavik.meet.dialog.VideoPreviewDialogFragment;
import org.galsavik.meet.meeting.ui.MeetingsFragment;
import org.galsavik.meet.meeting.ui.MeetingsFragment$scheduleForMeetingListUpdate$1;
import org.galsavik.meet.planmeeting.ui.InviteParticipantDialogFragment;
import org.galsavik.meet.socket.models.DeleteMessageEvent;
import org.galsavik.meet.socket.socket.DefaultWebSocketManager;

// Runs the task selected by dispatchCase on the given target.
public final class SwitchedCallRunnable implements Runnable {
    /**
     * Chooses the branch taken in run(). Being final, it cannot change after construction.
     */
    public final int dispatchCase;
    public final Object target;

    /**
     * The argument order is target first, then case. For example, new
     * SwitchedCallRunnable(fragment, 7) later runs the meeting list update on that fragment.
     */
    public SwitchedCallRunnable(Object obj, int i) {
        this.dispatchCase = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.dispatchCase;
        Object obj = this.target;
        switch (i) {
            case 0:
                ChatRepositoryImpl.handleDeleteMessageEvent((DeleteMessageEvent) obj);
                return;
            case 1:
                ChatFragment.runAdapterViewTask((AdapterView) obj);
                return;
            case 2:
                CustomView.runComingSoonDialogTask((ComingSoonDialogFragment) obj);
                return;
            case 3:
                OnSingleClickListener.runPostedTask((OnSingleClickListener) obj);
                return;
            case 4:
                ParticipantsViewModel.runPostedTask((ParticipantsViewModel) obj);
                return;
            case 5:
                CompositeAdapter.runPostedTask((CompositeAdapter) obj);
                return;
            case 6:
                VideoPreviewDialogFragment.runPostedTask((VideoPreviewDialogFragment) obj);
                return;
            case 7:
                MeetingsFragment$scheduleForMeetingListUpdate$1.runMeetingListUpdate((MeetingsFragment) obj);
                return;
            case 8:
                InviteParticipantDialogFragment.runPostedTask((InviteParticipantDialogFragment) obj);
                return;
            // A negative value or anything above 8 lands here, so the target must then be a
            // DefaultWebSocketManager.
            default:
                DefaultWebSocketManager.runPostedTask((DefaultWebSocketManager) obj);
                return;
        }
    }
}
