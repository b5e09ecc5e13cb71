/*
 * Handles a failed create or edit meeting request on behalf of NewCreateMeetingActivity. The kind
 * given at construction picks the flow: 0 logs under Schedule Meeting and 1 under Edit Meeting.
 * Both flows dismiss the progress dialog, send one analytics event that pairs each meeting setting
 * value with its label string, and then pass the throwable to
 * NewCreateMeetingActivity.handleCreateError. The event is tagged api_failure, with an endpoint
 * and an error body, when the error is a j. Otherwise it is tagged app_exception, with an empty
 * endpoint and body.
 */
package org.galsavik.meet.dashboard.view.activity

import c0.b.t.f
import com.galsavik.rilconferences.R
import app.common.core.analytics.AnalyticsTracker
import g0.j

/**
 * Any of the setting values may be null and is logged exactly as given next to its label. The
 * activity supplies the label strings, the progress dialog and the error handling.
 */
class MeetingErrorConsumer<T : Any>(
    private val kind: Int,
    private val activity: NewCreateMeetingActivity,
    private val hostVideoValue: String?,
    private val participantVideoValue: String?,
    private val guestValue: String?,
    private val waitingRoomValue: String?,
    private val joinBeforeHostValue: String?,
    private val recordValue: String?,
    private val calendarValue: String?,
) : f<T> {
    /**
     * err is cast to Throwable, so at runtime it must be a Throwable or the cast throws
     * ClassCastException.
     */
    override fun accept(err: T) {
        when (kind) {
            0 -> {
                val throwable = err as Throwable
                val self = activity
                // Dismissal runs before the type check, so the dialog closes for both error types.
                self.dismissProgressDialog()
                if (throwable is j) {
                    // The a field of a j error is turned into text and logged as the error body.
                    val errorBody = throwable.a.toString()
                    // After the body, the arguments come in value and label pairs: host video,
                    // participant video, guests, waiting room, join before host, recording and
                    // calendar.
                    AnalyticsTracker.getInstance().logEvent(
                        "Schedule Meeting ", "Schedule Meeting ", "Error", "api_failure",
                        "/api/meeting", errorBody,
                        hostVideoValue,
                        self.getString(R.string.sm_host_video_on),
                        participantVideoValue,
                        self.getString(R.string.sm_participants_video_on),
                        guestValue,
                        self.getString(R.string.sm_dont_allow_guest_users),
                        waitingRoomValue,
                        self.getString(R.string.sm_enable_waiting_room),
                        joinBeforeHostValue,
                        self.getString(R.string.sm_allow_join_before_host),
                        recordValue,
                        self.getString(R.string.sm_automatically_record_meeting),
                        calendarValue,
                        self.getString(R.string.sm_add_to_calendar)
                    )
                } else {
                    AnalyticsTracker.getInstance().logEvent(
                        "Schedule Meeting ", "Schedule Meeting ", "Error", "app_exception", "", "",
                        hostVideoValue,
                        self.getString(R.string.sm_host_video_on),
                        participantVideoValue,
                        self.getString(R.string.sm_participants_video_on),
                        guestValue,
                        self.getString(R.string.sm_dont_allow_guest_users),
                        waitingRoomValue,
                        self.getString(R.string.sm_enable_waiting_room),
                        joinBeforeHostValue,
                        self.getString(R.string.sm_allow_join_before_host),
                        recordValue,
                        self.getString(R.string.sm_automatically_record_meeting),
                        calendarValue,
                        self.getString(R.string.sm_add_to_calendar)
                    )
                }
                // Runs after logging for both error types, so the event is sent before the
                // activity handles the error.
                NewCreateMeetingActivity.handleCreateError(self, throwable)
            }

            1 -> {
                val throwable = err as Throwable
                val self = activity
                self.dismissProgressDialog()
                if (throwable is j) {
                    val errorBody = throwable.a.toString()
                    // meetingDetails may be null. In that case meetingId is null, and string
                    // concatenation writes the text "null" into the endpoint path.
                    val meetingId = activity.meetingDetails?.getMeetingId()
                    AnalyticsTracker.getInstance().logEvent(
                        "Edit Meeting", "Edit Meeting", "Error", "api_failure", "/api/meeting/meetingDetails/" + meetingId,
                        errorBody,
                        hostVideoValue,
                        self.getString(R.string.sm_host_video_on),
                        participantVideoValue,
                        self.getString(R.string.sm_participants_video_on),
                        guestValue,
                        self.getString(R.string.sm_dont_allow_guest_users),
                        waitingRoomValue,
                        self.getString(R.string.sm_enable_waiting_room),
                        joinBeforeHostValue,
                        self.getString(R.string.sm_allow_join_before_host),
                        recordValue,
                        self.getString(R.string.sm_automatically_record_meeting),
                        calendarValue,
                        self.getString(R.string.sm_add_to_calendar)
                    )
                } else {
                    AnalyticsTracker.getInstance().logEvent(
                        "Edit Meeting", "Edit Meeting", "Error", "app_exception", "", "",
                        hostVideoValue,
                        self.getString(R.string.sm_host_video_on),
                        participantVideoValue,
                        self.getString(R.string.sm_participants_video_on),
                        guestValue,
                        self.getString(R.string.sm_dont_allow_guest_users),
                        waitingRoomValue,
                        self.getString(R.string.sm_enable_waiting_room),
                        joinBeforeHostValue,
                        self.getString(R.string.sm_allow_join_before_host),
                        recordValue,
                        self.getString(R.string.sm_automatically_record_meeting),
                        calendarValue,
                        self.getString(R.string.sm_add_to_calendar)
                    )
                }
                // Edit failures are passed to the same handleCreateError as create failures, after
                // their own Edit Meeting event.
                NewCreateMeetingActivity.handleCreateError(self, throwable)
            }

            else -> throw NullPointerException()
        }
    }
}
