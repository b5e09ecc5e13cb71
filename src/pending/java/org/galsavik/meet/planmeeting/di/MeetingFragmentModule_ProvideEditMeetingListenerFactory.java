/*
 * A Provider that returns the listener stored in MeetingFragmentModule and reads it again on each
 * get call. InstanceHolder holds one shared factory instance.
 */
package org.galsavik.meet.planmeeting.di;

import javax.inject.Provider;

import org.galsavik.meet.planmeeting.util.EditMeetingListener;

import qc.NullChecks;

public final class MeetingFragmentModule_ProvideEditMeetingListenerFactory implements Provider {
    public static MeetingFragmentModule_ProvideEditMeetingListenerFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static EditMeetingListener provideEditMeetingListener() {
        EditMeetingListener listener = MeetingFragmentModule.INSTANCE.provideEditMeetingListener();
        // A second null check after the module's own, so an unset listener fails here instead of
        // being returned.
        NullChecks.checkNotNull(listener);
        return listener;
    }

    @Override // javax.inject.Provider
    public EditMeetingListener get() {
        return provideEditMeetingListener();
    }

    /**
     * The holder class is loaded on the first create call, and that is when the single factory is
     * built.
     */
    public static final class InstanceHolder {
        private static final MeetingFragmentModule_ProvideEditMeetingListenerFactory INSTANCE = new MeetingFragmentModule_ProvideEditMeetingListenerFactory();

        private InstanceHolder() {
        }
    }
}
