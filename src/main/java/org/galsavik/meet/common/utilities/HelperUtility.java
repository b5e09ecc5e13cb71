/*
 * Static helpers shared by the meeting and chat screens: network and permission checks, backend
 * times, meeting ids and PINs, names and initials, invites and sharing, IP ranges and byte sizes.
 * Backend times are read and written in SERVER_TIME as UTC and shown in the device's zone; an
 * unreadable time falls back to the current moment. Several helpers read settings from
 * UserPreferences.sharedPreferences, such as device_id, base_url, jwt and the invitation texts.
 * The picture loader sends its request on a new thread and returns to the UI thread only to show
 * the picture.
 */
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import app.code.main.contacts.data.manager.ContactManager;
import app.main.core.common.utils.AppLogger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.galsavik.meet.base.view.activity.MainApplication;

/**
 * Small helpers the screens share.
 */
public class HelperUtility {
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /** This install's id, made once and kept (setting "device_id"). */
    public static String getDeviceId() {
        String id = UserPreferences.sharedPreferences.getString("device_id", "");
        // An empty stored value means no id yet; a new UUID is saved with apply, and later calls
        // return that id.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            UserPreferences.editor.putString("device_id", id).apply();
        }
        return id;
    }

    /** Phone numbers (normalized) whose users may not change their name, as the app config lists them. */
    public static ArrayList<String> getBlockedNumbers(UserPreferences preferences) {
        // The result is copied into a new list, because the set that getStringSet returns must not
        // be changed by callers.
        return new ArrayList<>(UserPreferences.sharedPreferences.getStringSet("blocked_numbers", Collections.emptySet()));
    }

    /** A phone number's last ten digits, without spaces, signs or country code. */
    public static String normalizeNumber(String number) {
        // For example, "+1 (555) 123-4567" gives "15551234567", whose last ten digits are
        // "5551234567". Shorter numbers are kept whole, and null gives "".
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    public static boolean isPresentInSet(Set<String> set, String value) {
        // A null set gives false.
        return set != null && set.contains(value);
    }

    /** A moment as the backend writes it: UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; empty for none. */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // For example, the epoch moment gives "1970-01-01T00:00:00.000Z".
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A meeting id in groups of 3, 3 and 4 digits, e.g. "123 456 7890" with a space. */
    public static String formatMeetingId(String meetingId, char separator) {
        // An id that is not exactly 10 characters is returned unchanged; null gives "".
        if (meetingId == null || meetingId.length() != 10) {
            return meetingId == null ? "" : meetingId;
        }
        // For example, "1234567890" with '-' gives "123-456-7890".
        return meetingId.substring(0, 3) + separator + meetingId.substring(3, 6) + separator + meetingId.substring(6);
    }

    /** A room PIN: 5 characters without 0, I, O, i, l or o, with a digit, an upper- and a lower-case letter. */
    public static boolean isValidPin(String pin) {
        // Each lookahead requires one character of its class, and {5} fixes the length. For
        // example, "aB3cd" passes, "abcde" fails for lack of a digit, and "aB0cd" fails because 0
        // is excluded.
        return pin != null && pin.matches("^(?=.*[1-9])(?=.*[A-HJ-NP-Z])(?=.*[a-hjkm-np-z])[1-9A-HJ-NP-Za-hjkm-np-z]{5}$");
    }

    public static boolean hasRequiredPermissions(Activity activity) {
        // Returns false at the first permission not granted.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getFullName(String firstName, String lastName, Context context) {
        // Null parts become "", and the trim drops the space when one part is missing: (null,
        // "Rao") gives "Rao".
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    /** The link others use to reach the host: the backend's address with who the host is. */
    public static String getShareUrl(String name, String email, String phone) {
        // The path "host" is appended to the base_url setting, and Uri.Builder encodes the query
        // values, so spaces and '@' survive.
        return Uri.parse(UserPreferences.sharedPreferences.getString("base_url", "")).buildUpon().appendPath("host")
                .appendQueryParameter("name", name).appendQueryParameter("email", email)
                .appendQueryParameter("phone", phone).build().toString();
    }

    /** An incoming call's payload, {"callerName", "meetingId"}; empty when it cannot be read. */
    static JSONObject readCallPayload(String payload) {
        // A null or malformed payload gives an empty object, so later optString calls return "".
        try {
            return new JSONObject(payload);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static Intent getIncomingCallIntent(String payload, Context context) {
        // The raw payload string travels under "call_payload" and is parsed on the other side.
        return new Intent(context, IncomingCallActivity.class).putExtra("call_payload", payload);
    }

    /** Who calls; with others in the call, "Name and n others". */
    public static String getCallerName(String payload, Context context, int userLength) {
        String name = readCallPayload(payload).optString("callerName");
        // For example, userLength 3 gives caller_and_others filled with the name and 2; a
        // userLength of 1 or less gives only the name.
        return userLength > 1 ? context.getString(R.string.caller_and_others, name, userLength - 1) : name;
    }

    /**
     * 'T' and 'Z' are literal text, so every formatter that uses this pattern must be set to UTC
     * for the text to be right.
     */
    private static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static Date parseServerTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time);
        } catch (Exception e) {
            // A null or unparseable time becomes the current moment, so callers never receive
            // null.
            return new Date();
        }
    }

    /** A backend time (UTC) in this device's time, in the given pattern. */
    public static String getCurrentTime(String serverTime, String pattern) {
        // The output formatter uses the device's zone. For example, "2027-03-15T09:30:00.000Z"
        // with "hh:mm a" gives "03:00 PM" on a UTC+5:30 device.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(parseServerTime(serverTime));
    }

    /** A backend time (UTC) as this device shows a date and time. */
    public static String getCurrentTime(String serverTime) {
        return getCurrentTime(serverTime, "dd MMM yyyy, hh:mm a");
    }

    /** A local date and time from one pattern to another; as given when it does not parse. */
    public static String getCurrentTime(String value, String fromPattern, String toPattern) {
        try {
            // Both formatters use the device's zone, so no shift happens: "2027-03-15" from
            // "yyyy-MM-dd" to "dd/MM" gives "15/03". A value that does not parse comes back as
            // given.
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
        // This goes through the three-pattern form, so unlike formatDate(String) it applies no UTC
        // shift and returns unparseable input unchanged.
        return getCurrentTime(value, pattern, "EEE dd MMM, yyyy");
    }

    /** A "yyyy-MM-dd" date in the given pattern. */
    public static String formatDateWithPattern(String date, String pattern) {
        return getCurrentTime(date, "yyyy-MM-dd", pattern);
    }

    public static long parseMeetingTime(String serverTime) {
        // Epoch milliseconds; an unreadable time gives the current time.
        return parseServerTime(serverTime).getTime();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** "45 min", "1 hr", "1 hr 30 min". */
    public static String formatDuration(Date end, Date start) {
        // Integer division drops seconds. 90 minutes gives "1 hr 30 min", 60 gives "1 hr" after
        // the trim, and 45 gives "45 min". Zero gives "", and an end before the start gives a
        // negative count.
        long minutes = (end.getTime() - start.getTime()) / 60000;
        String hours = minutes >= 60 ? (minutes / 60) + " hr" : "";
        String rest = minutes % 60 != 0 ? (minutes % 60) + " min" : "";
        return (hours + " " + rest).trim();
    }

    /** Before a tapped control acts, the keyboard goes away. */
    public static void validate(View view) {
        // A null view is ignored.
        if (view != null) {
            hideKeyboard(view);
        }
    }

    public static void requestMeetingPermissions(Activity activity) {
        // Before Android M, permissions are granted at install, so nothing is asked; the
        // activity's result callback receives request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(PERMISSIONS, 1);
        }
    }

    /** What a call needs: the camera, the microphone and the phone's call state. */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE};

    /** The name others see in a call: the person's, else the room's name, else its code. */
    public static String formatDisplayName(String name, String roomCode, String roomName) {
        // A whitespace-only name is not empty to TextUtils, so it is chosen and trims to "".
        return !TextUtils.isEmpty(name) ? name.trim() : !TextUtils.isEmpty(roomName) ? roomName : roomCode;
    }

    /** A meeting's topic: its own, else the room's default one, else the user's name. */
    public static String buildTopic(String userName, String topic, String defaultTopic) {
        // Empty strings count as absent, just like null.
        return !TextUtils.isEmpty(topic) ? topic : !TextUtils.isEmpty(defaultTopic) ? defaultTopic : userName;
    }

    /** A meeting link's meeting number (its last path part), meet id (query "meetId") and PIN (query "pin"). */
    public static MeetingUrl parseMeetingUrl(String url) {
        Uri uri = Uri.parse(url);
        // A path ending in "1234567890" with query meetId and pin gives those three values. A
        // missing query parameter or path gives null in that field.
        return new MeetingUrl(uri.getLastPathSegment(), uri.getQueryParameter("meetId"), uri.getQueryParameter("pin"));
    }

    /**
     * Immutable result of parseMeetingUrl; any field may be null.
     */
    public static class MeetingUrl {
        public final String meetingId;
        public final String meetId;
        public final String pin;

        MeetingUrl(String meetingId, String meetId, String pin) {
            this.meetingId = meetingId;
            this.meetId = meetId;
            this.pin = pin;
        }
    }

    /** The calendar entry's text for a saved meeting: its link, meeting id and PIN. */
    public static String getMeetingDescription(Context context, String link, String code, String pin) {
        // A null PIN becomes "" so the text never shows "null"; the code is spaced by
        // formatMeetingId.
        return context.getString(R.string.calendar_meeting_description, link, formatMeetingId(code, ' '), pin == null ? "" : pin);
    }

    /** The calendar entry's text for a meeting: its host, meeting id and password. */
    public static String buildCalendarDescription(Context context, String host, String number, String password) {
        // A null password becomes ""; the number is spaced by formatMeetingId.
        return context.getString(R.string.calendar_host_description, host, formatMeetingId(number, ' '), password == null ? "" : password);
    }

    /** How a room system joins, when the meeting has a legacy address; empty otherwise. */
    public static String buildJoinInstructions(LegacyConnect legacyConnect, Context context, String host) {
        // Either a SIP URL or an H.323 address is enough to build the instructions.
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
        // With the invite list on and a listener present, only the dialog opens and nothing is
        // shared.
        if (inviteListEnabled && listener != null) {
            listener.showInviteDialog();
            return;
        }
        // sms_body carries the text for messaging apps, and EXTRA_TEXT carries the email body.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, topic)
                .putExtra(Intent.EXTRA_TEXT, emailBody).putExtra("sms_body", smsBody);
        activity.startActivity(Intent.createChooser(intent, topic));
    }

    /** The initials of a name: its first and last words' first letters, e.g. "AR" for "Asha Rao". */
    public static String getFirstLastCharName(String name) {
        // Null or blank input gives "", and a single word gives one letter, e.g. "A" for "Asha".
        // The fixed English locale keeps case mapping independent of the device language.
        String[] words = name == null ? new String[0] : name.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        String initials = words[0].substring(0, 1) + (words.length > 1 ? words[words.length - 1].substring(0, 1) : "");
        return initials.toUpperCase(Locale.ENGLISH);
    }

    /** Shows a name's initials in a coloured circle. */
    public static void setTextInOval(Context context, TextView textView, String name) {
        // Each call builds a new drawable, so views never share one mutable background.
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textView.setBackground(oval);
        textView.setTextColor(Color.WHITE);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static boolean isValidEmail(String email) {
        // Null gives false; the check uses Android's email pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The part of an email after '@', lower case; empty when there is none. */
    public static String getTenantFromEmail(String email) {
        int at = email.lastIndexOf('@');
        return at < 0 ? "" : email.substring(at + 1).toLowerCase();
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the keyboard can still
        // be hidden.
        hideKeyboard(focused != null ? focused : activity.getWindow().getDecorView());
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
        // The app invitation uses the invitation_body setting, or else share_app_text filled with
        // the package name.
        if (isApp) {
            text = UserPreferences.sharedPreferences.getString("invitation_body",
                    activity.getString(R.string.share_app_text, activity.getPackageName()));
        } else {
            StringBuilder details = new StringBuilder();
            // Empty or null details are skipped, and each detail goes on its own line in this
            // order.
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
        // Recipients and the attachment are added only when given.
        if (emails != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
        }
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        activity.startActivity(Intent.createChooser(intent, eventName));
    }

    /** An IPv4 address as a number, e.g. 10.0.0.1 as 167772161. */
    public static long ipToLong(InetAddress address) {
        long value = 0;
        for (byte part : address.getAddress()) {
            value = (value << 8) | (part & 0xFF);
        }
        return value;
    }

    /** Four numbers of 0 to 255 separated by dots. */
    public static boolean isValidIp(String ip) {
        // Each octet alternative covers 250–255, 200–249, 100–199 or 0–99 without a leading zero,
        // so "01" fails; matches requires the whole string.
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /** Whether a valid address lies outside every range (each its first and last address). */
    public static boolean isIpAllowed(List<List<String>> ranges, String ip) {
        try {
            long value = ipToLong(InetAddress.getByName(ip));
            for (List<String> range : ranges) {
                if (value >= ipToLong(InetAddress.getByName(range.get(0))) && value <= ipToLong(InetAddress.getByName(range.get(1)))) {
                    return false;
                }
            }
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /** The invitation text put on the clipboard, for the user to paste where they like. */
    public static void sendInvite(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled with the invite string, and a short toast confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.invite), text));
        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
    }

    /** The emails (normalized) of the user's contacts and organisation, as last loaded. */
    public static List<String> getEmailList(UserPreferences preferences) {
        ContactManager contacts = MainApplication.instance.contactManager;
        List<String> emails = new ArrayList<>();
        // The current values of both live lists are read; a list not yet loaded is skipped.
        for (List<JsonObject> users : Arrays.asList(contacts.connections.getValue(), contacts.organisation.getValue())) {
            if (users != null) {
                for (JsonObject user : users) {
                    if (user.has("email")) {
                        // Users without an email are skipped; duplicates are kept.
                        emails.add(normalizeEmail(user.get("email").getAsString()));
                    }
                }
            }
        }
        return emails;
    }

    public static String normalizeEmail(String email) {
        // Null gives "".
        return email == null ? "" : email.trim().toLowerCase(Locale.ENGLISH);
    }

    /** The first letters of a name's first two words, e.g. "AR" for "Asha Rao". */
    public static String getInitials(String name, Context context) {
        StringBuilder initials = new StringBuilder();
        for (String word : (name == null ? "" : name.trim()).split("\\s+")) {
            // At most two letters are taken, from the first two non-empty words: "Asha Devi Rao"
            // gives "AD" here, but "AR" from getFirstLastCharName.
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return initials.toString();
    }

    /** A circle behind a name's initials, its colour picked by the name. */
    public static void setProfileBackground(Context context, TextView view, String name) {
        int[] colours = {0xFF1A5AD7, 0xFFF26B1D, 0xFF2E7D32, 0xFF6A1B9A, 0xFFC62828};
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // The same name always gets the same colour. The remainder is taken before abs, so the
        // index stays between 0 and 4; a null name is hashed as "null".
        circle.setColor(colours[Math.abs(String.valueOf(name).hashCode() % colours.length)]);
        view.setBackground(circle);
    }

    /**
     * Shows a user's picture from the backend (the session goes with the request); the initials
     * stay when it cannot be had.
     */
    public static void loadProfilePic(Activity activity, String url, ImageView imageView, TextView initialsView, String name, String imageName) {
        // The initials show at once; a picture replaces them only after a successful download.
        initialsView.setText(getInitials(name, activity));
        new Thread(() -> {
            // The jwt setting goes out as the Authorization header.
            Request request = new Request.Builder().url(url).header("Authorization", UserPreferences.sharedPreferences.getString("jwt", "")).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A failed response or undecodable data leaves the initials in place without
                // logging; only an IOException is logged.
                Bitmap picture = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                if (picture != null) {
                    activity.runOnUiThread(() -> {
                        imageView.setImageBitmap(picture);
                        initialsView.setVisibility(View.GONE);
                    });
                }
            } catch (IOException e) {
                AppLogger.e("HelperUtility", "picture " + imageName + ": " + e);
            }
        }).start();
    }

    /** A size in bytes as people read it, e.g. "1.5 KB". */
    public static String getHumanReadableByteSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // unit is the whole number of 1024 powers: 1536 gives unit 1 and "1.5 KB", and 1048576
        // gives unit 2 and "1.0 MB".
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    /** The control ignores taps for a second, so a double tap acts once. */
    public static void preventDoubleClick(View view) {
        view.setEnabled(false);
        // The view is enabled again after 1000 ms through its own message queue.
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }
}
