package org.galsavik.meet.common.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.galsavik.rilconferences.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import app.main.core.common.utils.UserPreferences;
import app.meeting.core.dashboard.view.activity.adapter.listener.InviteActionListener;

import org.galsavik.meet.schedule.model.LegacyConnect;

/**
 * Small helpers the screens share.
 */
public class HelperUtility {
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** This install's id, made once and kept (setting "device_id"). */
    public static String getDeviceId() {
        String id = UserPreferences.sharedPreferences.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            UserPreferences.editor.putString("device_id", id).apply();
        }
        return id;
    }

    /** Phone numbers (normalized) whose users may not change their name, as the app config lists them. */
    public static ArrayList<String> getBlockedNumbers(UserPreferences preferences) {
        return new ArrayList<>(UserPreferences.sharedPreferences.getStringSet("blocked_numbers", Collections.emptySet()));
    }

    /** A phone number's last ten digits, without spaces, signs or country code. */
    public static String normalizeNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    public static boolean isPresentInSet(Set<String> set, String value) {
        return set != null && set.contains(value);
    }

    /** A moment as the backend writes it: UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; empty for none. */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A meeting id in groups of 3, 3 and 4 digits, e.g. "123 456 7890" with a space. */
    public static String formatMeetingId(String meetingId, char separator) {
        if (meetingId == null || meetingId.length() != 10) {
            return meetingId == null ? "" : meetingId;
        }
        return meetingId.substring(0, 3) + separator + meetingId.substring(3, 6) + separator + meetingId.substring(6);
    }

    /** A room PIN: 5 characters without 0, I, O, i, l or o, with a digit, an upper- and a lower-case letter. */
    public static boolean isValidPin(String pin) {
        return pin != null && pin.matches("^(?=.*[1-9])(?=.*[A-HJ-NP-Z])(?=.*[a-hjkm-np-z])[1-9A-HJ-NP-Za-hjkm-np-z]{5}$");
    }

    public static boolean hasRequiredPermissions(Activity activity) {
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getFullName(String firstName, String lastName, Context context) {
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    /** The link others use to reach the host: the backend's address with who the host is. */
    public static String getShareUrl(String name, String email, String phone) {
        return Uri.parse(UserPreferences.sharedPreferences.getString("base_url", "")).buildUpon().appendPath("host")
                .appendQueryParameter("name", name).appendQueryParameter("email", email)
                .appendQueryParameter("phone", phone).build().toString();
    }

    /** An incoming call's payload, {"callerName", "meetingId"}; empty when it cannot be read. */
    static JSONObject readCallPayload(String payload) {
        try {
            return new JSONObject(payload);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static Intent getIncomingCallIntent(String payload, Context context) {
        return new Intent(context, IncomingCallActivity.class).putExtra("call_payload", payload);
    }

    /** Who calls; with others in the call, "Name and n others". */
    public static String getCallerName(String payload, Context context, int userLength) {
        String name = readCallPayload(payload).optString("callerName");
        return userLength > 1 ? context.getString(R.string.caller_and_others, name, userLength - 1) : name;
    }

    private static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static Date parseServerTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time);
        } catch (Exception e) {
            return new Date();
        }
    }

    /** A backend time (UTC) in this device's time, in the given pattern. */
    public static String getCurrentTime(String serverTime, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(parseServerTime(serverTime));
    }

    /** A backend time (UTC) as this device shows a date and time. */
    public static String getCurrentTime(String serverTime) {
        return getCurrentTime(serverTime, "dd MMM yyyy, hh:mm a");
    }

    /** A local date and time from one pattern to another; as given when it does not parse. */
    public static String getCurrentTime(String value, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    /** A backend time as a day, e.g. "Mon, 15 Mar 2027". */
    public static String formatDate(String serverTime) {
        return getCurrentTime(serverTime, "EEE, dd MMM yyyy");
    }

    /** A date in the given pattern shown as a day, e.g. "Mon 15 Mar, 2027". */
    public static String formatDate(String value, String pattern) {
        return getCurrentTime(value, pattern, "EEE dd MMM, yyyy");
    }

    /** A "yyyy-MM-dd" date in the given pattern. */
    public static String formatDateWithPattern(String date, String pattern) {
        return getCurrentTime(date, "yyyy-MM-dd", pattern);
    }

    public static long parseMeetingTime(String serverTime) {
        return parseServerTime(serverTime).getTime();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** "45 min", "1 hr", "1 hr 30 min". */
    public static String formatDuration(Date end, Date start) {
        long minutes = (end.getTime() - start.getTime()) / 60000;
        String hours = minutes >= 60 ? (minutes / 60) + " hr" : "";
        String rest = minutes % 60 != 0 ? (minutes % 60) + " min" : "";
        return (hours + " " + rest).trim();
    }

    /** Before a tapped control acts, the keyboard goes away. */
    public static void validate(View view) {
        if (view != null) {
            hideKeyboard(view);
        }
    }

    public static void requestMeetingPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /** A meeting link's meeting number (its last path part) and meet id (query "meetId"). */
    public static MeetingUrl parseMeetingUrl(String url) {
        Uri uri = Uri.parse(url);
        return new MeetingUrl(uri.getLastPathSegment(), uri.getQueryParameter("meetId"));
    }

    public static class MeetingUrl {
        public final String meetingId;
        public final String meetId;

        MeetingUrl(String meetingId, String meetId) {
            this.meetingId = meetingId;
            this.meetId = meetId;
        }
    }

    /** The calendar entry's text for a saved meeting: its link, meeting id and PIN. */
    public static String getMeetingDescription(Context context, String link, String code, String pin) {
        return context.getString(R.string.calendar_meeting_description, link, formatMeetingId(code, ' '), pin == null ? "" : pin);
    }

    /** The calendar entry's text for a meeting: its host, meeting id and password. */
    public static String buildCalendarDescription(Context context, String host, String number, String password) {
        return context.getString(R.string.calendar_host_description, host, formatMeetingId(number, ' '), password == null ? "" : password);
    }

    /** How a room system joins, when the meeting has a legacy address; empty otherwise. */
    public static String buildJoinInstructions(LegacyConnect legacyConnect, Context context, String host) {
        if (legacyConnect == null || (TextUtils.isEmpty(legacyConnect.sipUrl) && TextUtils.isEmpty(legacyConnect.h323Ip))) {
            return "";
        }
        return context.getString(R.string.join_from_room_system, String.valueOf(legacyConnect.sipUrl), String.valueOf(legacyConnect.h323Ip));
    }

    /**
     * Invites to a scheduled meeting: where the invite list is on, its dialog opens; otherwise the
     * invitation text is shared through the apps that take text.
     */
    public static void sendMeetingInvite(boolean isRestricted, boolean isWebinar, Activity activity, String hostName,
                                         String meetingNumber, String pin, boolean inviteListEnabled, String emailBody,
                                         String smsBody, String topic, InviteActionListener listener,
                                         LegacyConnect legacyConnect, String extra) {
        if (inviteListEnabled && listener != null) {
            listener.showInviteDialog();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, topic)
                .putExtra(Intent.EXTRA_TEXT, emailBody).putExtra("sms_body", smsBody);
        activity.startActivity(Intent.createChooser(intent, topic));
    }

    /** The initials of a name: its first and last words' first letters, e.g. "AR" for "Asha Rao". */
    public static String getFirstLastCharName(String name) {
        String[] words = name == null ? new String[0] : name.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        String initials = words[0].substring(0, 1) + (words.length > 1 ? words[words.length - 1].substring(0, 1) : "");
        return initials.toUpperCase(Locale.ENGLISH);
    }

    /** Shows a name's initials in a coloured circle. */
    public static void setTextInOval(Context context, TextView textView, String name) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textView.setBackground(oval);
        textView.setTextColor(Color.WHITE);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The part of an email after '@', lower case; empty when there is none. */
    public static String getTenantFromEmail(String email) {
        int at = email.lastIndexOf('@');
        return at < 0 ? "" : email.substring(at + 1).toLowerCase();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shares an invitation through the apps that take text: to the app itself (isApp), with the
     * invitation text of the app configuration, else to a meeting with the details given. The
     * event name titles the share sheet.
     */
    public static void shareApp(boolean isMeeting, boolean isApp, Activity activity, String meetingId, String pin,
                                String url, boolean isWebinar, String topic, String startTime, String endTime,
                                String[] emails, Uri attachment, String hostName, String screenName, String eventName) {
        String text;
        if (isApp) {
            text = UserPreferences.sharedPreferences.getString("invitation_body",
                    activity.getString(R.string.share_app_text, activity.getPackageName()));
        } else {
            StringBuilder details = new StringBuilder();
            for (String line : new String[]{topic, hostName, startTime, endTime, meetingId, pin, url}) {
                if (!TextUtils.isEmpty(line)) {
                    details.append(line).append('\n');
                }
            }
            text = details.toString().trim();
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_SUBJECT, UserPreferences.sharedPreferences.getString("invitation_subject",
                        activity.getString(R.string.app_name)));
        if (emails != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
        }
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        activity.startActivity(Intent.createChooser(intent, eventName));
    }
}
