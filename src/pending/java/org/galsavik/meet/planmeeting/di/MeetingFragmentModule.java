/*
 * Keeps a single EditMeetingListener in a static field so that one place can set it and another
 * can provide it. setEditMeetingListener must run before provideEditMeetingListener. Otherwise the
 * field is still null and the check on it fails.
 */
package org.galsavik.meet.planmeeting.di;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.galsavik.meet.planmeeting.util.EditMeetingListener;

import t8.Checks;

@StabilityInferred(parameters = 0)
public final class MeetingFragmentModule {
    public static final int $stable = 8;
    @NotNull
    public static final MeetingFragmentModule INSTANCE = new MeetingFragmentModule();
    @Nullable
    private static EditMeetingListener editMeetingListener;

    private MeetingFragmentModule() {
    }

    public final void setEditMeetingListener(@NotNull EditMeetingListener editMeetingListener) {
        Checks.checkNotNullParameter(editMeetingListener, "editMeetingListener");
        // The field is static, so a later call replaces the earlier listener for every caller.
        MeetingFragmentModule.editMeetingListener = editMeetingListener;
    }

    @NotNull
    public final EditMeetingListener provideEditMeetingListener() {
        EditMeetingListener listener = editMeetingListener;
        Checks.checkNotNull(listener);
        return listener;
    }
}
