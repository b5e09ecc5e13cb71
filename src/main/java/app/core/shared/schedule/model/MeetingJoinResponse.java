/*
 * A plain holder: its one public field carries the MeetingJoin the backend returns.
 */
package app.core.shared.schedule.model;

import org.galsavik.meet.schedule.model.MeetingJoin;

/** The backend's answer to a new meeting. */
public class MeetingJoinResponse {
    public MeetingJoin meetingJoin;
}
