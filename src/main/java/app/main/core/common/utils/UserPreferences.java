package app.main.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

/**
 * The signed-in user's settings and session, kept in one SharedPreferences file. The static
 * sharedPreferences and editor are set by the first instance, which the application creates at
 * start.
 */
public class UserPreferences {
    public static final String PREFS_NAME = "user_preferences";
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    public UserPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }
    }

    public void setStringValue(String value) {
        editor.putString("string_value", value).apply();
    }

    public boolean isBusy() {
        return sharedPreferences.getBoolean("is_busy", false);
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean("is_logged_in", false);
    }

    public String getUserId() {
        return sharedPreferences.getString("userId", "");
    }

    public String getFallbackUserId() {
        return sharedPreferences.getString("fallback_user_id", "");
    }

    public String getAuthToken() {
        return sharedPreferences.getString("jwt", "");
    }

    public String getFcmToken() {
        return sharedPreferences.getString("fcm_token", "");
    }

    public void saveFcmToken(String token) {
        editor.putString("fcm_token", token).apply();
    }

    /** The incoming call being rung ("" when none). */
    public void setCallPayload(String payload) {
        editor.putString("call_payload", payload).apply();
    }

    public void setAppVisible(boolean visible) {
        editor.putBoolean("app_visible", visible).apply();
    }

    public String getEmailId() {
        return sharedPreferences.getString("useremail", "");
    }

    /** Sign-in identities (emails) kept by an identity provider, whose password the app cannot change. */
    public Set<String> getIdSet() {
        return sharedPreferences.getStringSet("id_set", Collections.emptySet());
    }

    public boolean isCorporateUser() {
        return sharedPreferences.getBoolean("is_corporate_user", false);
    }

    public void setSessionActive(boolean active) {
        editor.putBoolean("session_active", active).apply();
    }

    public boolean hasProfilePicture() {
        return sharedPreferences.getBoolean("profile_pic_updated", false);
    }

    public void setProfilePicUpdated(boolean updated) {
        editor.putBoolean("profile_pic_updated", updated).apply();
    }

    public void setProfilePicUpdateTime(String time) {
        editor.putString("profile_pic_update_time", time).apply();
    }

    /** The latest version code and its download link, as the app config last gave them. */
    public void saveVersionCode(int versionCode) {
        editor.putInt("version_code", versionCode).apply();
    }

    public int getVersionCode() {
        return sharedPreferences.getInt("version_code", 0);
    }

    public void saveUpdateUrl(String updateUrl) {
        editor.putString("update_url", updateUrl).apply();
    }

    public String getUpdateUrl() {
        return sharedPreferences.getString("update_url", "");
    }

    public String getPersonalMeetingId() {
        return sharedPreferences.getString("personal_meeting_id", "");
    }

    public void setPersonalMeetingId(String id) {
        editor.putString("personal_meeting_id", id).apply();
    }

    public String getRoomPin() {
        return sharedPreferences.getString("room_pin", "");
    }

    public void setRoomPin(String pin) {
        editor.putString("room_pin", pin).apply();
    }

    public String getRoomId() {
        return sharedPreferences.getString("room_id", "");
    }

    /** The room of the meeting last started: its id, key, address, host key, extension and gateway. */
    public void setRoomId(String roomId) {
        editor.putString("room_id", roomId).apply();
    }

    public void setRoomUrl(String roomUrl) {
        editor.putString("room_url", roomUrl).apply();
    }

    public void setRoomKey(String roomKey) {
        editor.putString("room_key", roomKey).apply();
    }

    public void setHostKey(String hostKey) {
        editor.putString("host_key", hostKey).apply();
    }

    public void setExtension(String extension) {
        editor.putString("extension", extension).apply();
    }

    public void setGatewayIp(String gatewayIp) {
        editor.putString("gateway_ip", gatewayIp).apply();
    }

    public boolean isHostVideoEnabled() {
        return sharedPreferences.getBoolean("host_video", true);
    }

    public void setHostVideoEnabled(boolean enabled) {
        editor.putBoolean("host_video", enabled).apply();
    }

    public boolean isParticipantVideoEnabled() {
        return sharedPreferences.getBoolean("participant_video", true);
    }

    public void setParticipantVideoEnabled(boolean enabled) {
        editor.putBoolean("participant_video", enabled).apply();
    }

    /** A meeting password the user entered; sign-in here is by one-time code, so none is kept. */
    public String getPassword() {
        return sharedPreferences.getString("password", "");
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /** Features the app config turns on for this user. */
    public boolean isRepeatMeetingEnabled() {
        return sharedPreferences.getBoolean("isRepeatMeetingEnabled", false);
    }

    public boolean getCanEditMeetings() {
        return sharedPreferences.getBoolean("canEditMeetings", false);
    }

    /** Room systems are listed (a feature of the app configuration). */
    public boolean isVideoConferenceEnabled() {
        return sharedPreferences.getBoolean("isVideoConferenceEnabled", false);
    }

    /** The user may manage chat groups (a feature of the app configuration). */
    public boolean isGroupAdmin() {
        return sharedPreferences.getBoolean("isGroupAdmin", false);
    }

    public String getPhoneNumber() {
        return sharedPreferences.getString("phone", "");
    }

    public String getFirstName() {
        return getName();
    }

    public void setFirstName(String firstName) {
        editor.putString("name", firstName).apply();
    }

    public String getLastName() {
        return sharedPreferences.getString("userLastName", "");
    }

    public String getName() {
        return sharedPreferences.getString("name", "");
    }

    /**
     * Keeps the session the backend gave at sign-in with a one-time code (not single sign-on).
     */
    public void saveSession(String jwt, String userId, String name, String email) {
        editor.putString("jwt", jwt).putString("userId", userId).putString("name", name)
                .putString("useremail", email).putBoolean("is_sso_login", false).apply();
    }

    public boolean isAudioEnabled() {
        return sharedPreferences.getBoolean("audio_enabled", true);
    }

    public void setAudioEnabled(boolean enabled) {
        editor.putBoolean("audio_enabled", enabled).apply();
    }

    public boolean isVideoEnabled() {
        return sharedPreferences.getBoolean("video_enabled", true);
    }

    public void setVideoEnabled(boolean enabled) {
        editor.putBoolean("video_enabled", enabled).apply();
    }

    /** How many people a call may have besides its host. */
    public int getMaxParticipants() {
        return sharedPreferences.getInt("max_participants", 10);
    }

    public void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("is_logged_in", loggedIn).apply();
    }

    public void setForceLoggedOut(boolean forceLoggedOut) {
        editor.putBoolean("force_logged_out", forceLoggedOut).apply();
    }

    /**
     * Drops every stored value, the session and the user's settings, but the backend's address.
     */
    public void clear() {
        String baseUrl = sharedPreferences.getString("base_url", "");
        editor.clear().putString("base_url", baseUrl).commit();
    }
}
