/*
 * Public fields are filled by name from JSON. Parcelling goes through GsonParcelable, so a new
 * field travels between screens without extra code.
 */
package org.galsavik.meet.schedule.model;

/** A saved meeting's join details: its link, code and PIN, and where the call is. */
public class MeetingJoin extends GsonParcelable {
    public String meetingId;
    public String topic;
    public String startTime;
    public String endTime;
    public String meetingLink;
    public String meetingCode;
    public String pin;
    public String hostName;
    public String createdBy;
    public String meetId;
    public String meetingUrl;
    public String url;
    public MeetingOptions.RepeatOptions repeatOptions;
    public MeetingOptions.AdvancedOptions advancedOptions;

    public static final Creator<MeetingJoin> CREATOR = creator(MeetingJoin.class);
}
