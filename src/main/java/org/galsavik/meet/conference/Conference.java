/*
 * Holds at most one ongoing call in a static field that every screen of the process shares.
 * start() records the params and marks the user busy in preferences, then opens
 * ConferenceActivity. That screen reads the params back through getOngoingCall() and closes itself
 * when there are none. leave() clears both the call and the busy flag. The state lives outside any
 * activity, so it survives the call screen being finished or recreated, but not the process.
 */
package org.galsavik.meet.conference;

import android.app.Activity;
import android.content.Intent;

import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.schedule.model.LegacyConnect;

/**
 * The app's call. start() keeps the call's parameters as the ongoing call and opens the call
 * screen, which connects through the video SDK; resumeCall() brings that screen back.
 */
public class Conference {
    /** What a screen hands over to start a call. */
    public static class Params {
        /**
         * Plain public fields keep Java defaults (null, false, 0) until the caller sets them. The
         * call screen reads meetingId, displayName and enableVideo.
         */
        public String meetingId;
        public String roomId;
        public String roomPin;
        public String vPin;
        public String shareUrl;
        public String hostUserName;
        public String displayName;
        public String password;
        public boolean isHost;
        public boolean isChatEnableInGroup;
        public boolean muteAllParticipants;
        public boolean enableVideo;
        public LegacyConnect legacyConnect;
        public String source;
        public String topic;
        public String conferenceId;
        public String conferencePin;
        public String meetingPin;
        public String meetingLink;
        public String extraInfo;
        public String hostUserId;
        public String ownerName;
        public String userUniqueId;
        public String sessionToken;
        public String sessionInfo;
        public String roomToken;
        public String roomType;
        public String roomMode;
        public String roomKey;
        public String roomCode;
        public String roomName;
        public String roomDescription;
        public String roomPassword;
        public String parentRoomId;
        public String parentRoomKey;
        public String parentRoomName;
        public String streamUrl;
        public String streamKey;
        public boolean isStreamEnabled;
        public boolean isCoHost;
        public boolean isGuestJoin;
        public boolean isAuthRequired;
        public boolean isAudioAllowed;
        public boolean isAudioMuted;
        public boolean enableAudio;
        public boolean autoUnmute;
        public boolean audioAutoUnmute;
        public boolean muteOnEntry;
        public boolean isLobbyEnabled;
        public boolean isRecordingEnabled;
        public boolean autoStartRecording;
        public int autoStartRecordingDelay;
        public boolean startRecording;
        public boolean isRejoin;
        public boolean isScreenShare;
        public boolean startShare;
        public boolean isFromJoinScreen;
        public boolean isFromCalendar;
        public boolean fromWaitingRoom;
        public boolean autoJoin;
        public boolean webinar;
        public boolean waitingRoom;
        public boolean waitToJoinHost;
        public boolean showMessage;
    }

    /**
     * Holds the one ongoing call, or null when there is none. start() overwrites it. The object is
     * kept by reference, so changes the caller makes after start() show here.
     */
    private static Params ongoing;

    public static Params getOngoingCall() {
        return ongoing;
    }

    public static void start(Activity activity, Params params) {
        // This is set before startActivity so that ConferenceActivity.onCreate finds the params.
        // If ongoing were still null, that screen would finish at once.
        ongoing = params;
        // The user is busy while in a call (presence "busy" when the app stops).
        UserPreferences.editor.putBoolean("is_busy", true).apply();
        activity.startActivity(new Intent(activity, ConferenceActivity.class));
    }

    /**
     * Does nothing when no call is ongoing. REORDER_TO_FRONT brings an existing call screen
     * forward instead of stacking a second one.
     */
    public static void resumeCall(Activity activity) {
        if (ongoing != null) {
            activity.startActivity(new Intent(activity, ConferenceActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    /** Ends the ongoing call. */
    public static void leave() {
        // Clearing the call stops resumeCall() from reopening the screen and makes a recreated
        // ConferenceActivity close itself. The busy flag goes back to false.
        ongoing = null;
        UserPreferences.editor.putBoolean("is_busy", false).apply();
    }
}
