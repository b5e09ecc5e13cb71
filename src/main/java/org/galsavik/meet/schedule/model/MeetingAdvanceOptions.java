/*
 * Holds options as public fields with matching getters. Parcelling goes through GsonParcelable as
 * JSON keyed by field name, such as "isAudioMuted".
 */
package org.galsavik.meet.schedule.model;

/** A room's audio, video, lobby and recording options as the backend gives them to joiners. */
public class MeetingAdvanceOptions extends GsonParcelable {
    public boolean isAudioMuted;
    public boolean isVideoMuted;
    public boolean isLobbyEnabled;
    public boolean isRecordingEnabled;
    /**
     * The implicit constructor runs this initializer, so an answer without isAudioAllowed leaves
     * audio allowed, while every other flag defaults to false.
     */
    public boolean isAudioAllowed = true;
    public boolean isAutoUnmute;
    public boolean isAudioAutoUnmute;

    public boolean isAudioMuted() {
        return isAudioMuted;
    }

    public boolean isVideoMuted() {
        return isVideoMuted;
    }

    public boolean isLobbyEnabled() {
        return isLobbyEnabled;
    }

    public boolean isRecordingEnabled() {
        return isRecordingEnabled;
    }

    public boolean isAudioAllowed() {
        return isAudioAllowed;
    }

    public boolean isAutoUnmute() {
        return isAutoUnmute;
    }

    public boolean isAudioAutoUnmute() {
        return isAudioAutoUnmute;
    }

    public static final Creator<MeetingAdvanceOptions> CREATOR = creator(MeetingAdvanceOptions.class);
}
