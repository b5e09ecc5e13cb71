/*
 * Data holder for one room's connection details, access settings, scheduling, and nested stream,
 * config, recording and message settings. Every field is public and every getter returns its field
 * unchanged, so reads through either path agree and nothing is computed here. The join screen's
 * waiting-room handoff reads topic, isWaitingRoom, isWaitToJoinHost, isWebinar and startTime.
 */
package app.meeting.core.join.model;

import org.galsavik.meet.schedule.model.MeetingAdvanceOptions;

/** A room's details: how to reach it, its PIN, topic and options, and whether joiners wait. */
public class RoomShortDetails {
    public String roomId;
    public String roomKey;
    public String roomCode;
    public String roomName;
    public String roomToken;
    public String roomPort;
    public String roomHost;
    public String roomType;
    public String pin;
    public boolean isPinEnabled;
    public String meetingId;
    /**
     * parentMeetingId and parentPin belong to the parent room when this room is a breakout.
     */
    public String parentMeetingId;
    public String parentPin;
    public boolean isAuthRequired;
    public String topic;
    public String defaultTopic;
    public String extension;
    public String password;
    public boolean isPasswordEnabled;
    public String roomPassword;
    public boolean isWebinar;
    /**
     * isWaitingRoom and isWaitToJoinHost are passed unchanged to WaitingRoomActivity as extras of
     * the same names.
     */
    public boolean isWaitingRoom;
    public boolean isWaitToJoinHost;
    /**
     * startTime stays as the backend's string and is handed on as scheduledStartTime without
     * parsing.
     */
    public String startTime;
    /**
     * advanceOptions reuses the schedule module's MeetingAdvanceOptions type.
     */
    public MeetingAdvanceOptions advanceOptions;
    public StreamInfo streamInfo;
    public RoomConfig roomConfig;
    public RecordingSettings recordingSettings;
    public MessageSettings messageSettings;

    public String getRoomId() {
        return roomId;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomToken() {
        return roomToken;
    }

    public String getRoomPort() {
        return roomPort;
    }

    public String getRoomHost() {
        return roomHost;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getPin() {
        return pin;
    }

    public boolean isPinEnabled() {
        return isPinEnabled;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getParentMeetingId() {
        return parentMeetingId;
    }

    public String getParentPin() {
        return parentPin;
    }

    public boolean isAuthRequired() {
        return isAuthRequired;
    }

    public String getTopic() {
        return topic;
    }

    public String getDefaultTopic() {
        return defaultTopic;
    }

    public String getExtension() {
        return extension;
    }

    public String getPassword() {
        return password;
    }

    public boolean isPasswordEnabled() {
        return isPasswordEnabled;
    }

    public String getRoomPassword() {
        return roomPassword;
    }

    public boolean isWebinar() {
        return isWebinar;
    }

    public boolean isWaitingRoom() {
        return isWaitingRoom;
    }

    public boolean isWaitToJoinHost() {
        return isWaitToJoinHost;
    }

    public String getStartTime() {
        return startTime;
    }

    public MeetingAdvanceOptions getAdvanceOptions() {
        return advanceOptions;
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public RoomConfig getRoomConfig() {
        return roomConfig;
    }

    public RecordingSettings getRecordingSettings() {
        return recordingSettings;
    }

    public MessageSettings getMessageSettings() {
        return messageSettings;
    }

    /**
     * streamEnabled is a boxed Boolean, so unlike the primitive flags it can be null.
     */
    public static class StreamInfo {
        public String streamUrl;
        public String streamKey;
        public Boolean streamEnabled;

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getStreamKey() {
            return streamKey;
        }

        public Boolean getStreamEnabled() {
            return streamEnabled;
        }
    }

    /**
     * The room mode is a bare string with no getter.
     */
    public static class RoomConfig {
        public String mode;
    }

    /**
     * The primitive auto-start flag and delay default to false and 0. startRecording is a boxed
     * Boolean and may be null.
     */
    public static class RecordingSettings {
        public boolean isAutoStartRecording;
        public int autoStartRecordingDelay;
        public Boolean startRecording;

        public boolean isAutoStartRecording() {
            return isAutoStartRecording;
        }

        public int getAutoStartRecordingDelay() {
            return autoStartRecordingDelay;
        }

        public Boolean getStartRecording() {
            return startRecording;
        }
    }

    /**
     * A single flag with no getter.
     */
    public static class MessageSettings {
        public boolean showMessage;
    }
}
