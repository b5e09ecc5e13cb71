/*
 * An empty class with no members or behavior of its own.
 */
package org.galsavik.meet.planmeeting.di;

public final class HiltWrapper_MeetingFragmentModule {
}
