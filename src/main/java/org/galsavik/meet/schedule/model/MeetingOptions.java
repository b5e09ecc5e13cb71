/*
 * Groups three static nested types that other models embed, such as MeetingDetails. The fields are
 * plain and public, so a JSON parser fills them by name.
 */
package org.galsavik.meet.schedule.model;

/** A meeting's options and its repeat rule, as the backend keeps them. */
public class MeetingOptions {
    public static class AdvancedOptions {
        public boolean hostVideo;
        public boolean participantVideo;
        /**
         * Set by the implicit constructor, so participant audio is on unless the JSON says false;
         * every other flag starts false.
         */
        public boolean participantAudio = true;
        public boolean participantHardAudioMute;
        public boolean waitingRoom;
        public boolean joinBeforeHost;
        public boolean isRestrictedMeeting;
        public boolean loggedInOnly;
        public boolean colleagueOnly;
    }

    /** repeat: none, daily, weekly or monthly; daysOfWeek and weeksInMonth: JSON arrays of 0/1 flags. */
    public static class RepeatOptions {
        public String repeat;
        public String dateInMonth;
        public String daysOfWeek;
        public String weeksInMonth;
        public String endDate;
        public String repeatUntill;
    }

    public static class HostInfo {
        public String firstName;
        public String lastName;
        public String email;
        public String userName;
    }
}
