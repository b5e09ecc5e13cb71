/*
 * Travels between screens as JSON through GsonParcelable. Nested objects, such as host,
 * participants, options, webinar and legacyConnect, ride inside the same string, not through their
 * own Parcelable code.
 */
package org.galsavik.meet.schedule.model;

import java.util.ArrayList;

/** A scheduled meeting as the backend describes it; times are "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC). */
public class MeetingDetails extends GsonParcelable {
    public String meetingId;
    public String meetingNumber;
    public String topic;
    public String startTime;
    public String endTime;
    public String createdBy;
    public String hostName;
    public MeetingOptions.HostInfo hostInfo;
    public ArrayList<Participants> participants;
    public String password;
    /**
     * Boxed, so it is null when the answer leaves it out, which differs from false.
     */
    public Boolean passwordEnabled;
    public String joinUrl;
    public LegacyConnect legacyConnect;
    public String roomKey;
    public String description;
    public MeetingOptions.AdvancedOptions advancedOptions;
    public MeetingOptions.RepeatOptions repeatOptions;
    public Webinar webinar;

    public String getMeetingId() {
        return meetingId;
    }

    public static final Creator<MeetingDetails> CREATOR = creator(MeetingDetails.class);
}
