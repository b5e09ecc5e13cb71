package org.galsavik.meet.common.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
