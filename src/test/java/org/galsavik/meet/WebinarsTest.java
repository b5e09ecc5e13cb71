/*
 * Covers webinars from scheduling to deletion, for a signed-in user with the dashboard open.
 * openSchedule goes from the Meetings tab through the schedule-type choice to the webinar form,
 * and keeps the choice screen and its request so a test can hand the result back. pick and
 * pickTimes answer the date and time dialogs, and send submits the form and opens the info screen
 * it starts. Results are read from the backend server's stored meeting JSON, whose nested
 * "webinar" object holds registration, activation and options.
 */
package org.galsavik.meet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.galsavik.rilconferences.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.main.core.dashboard.ui.home.tabs.DashboardTabFragment;

import org.galsavik.meet.common.utilities.HelperUtility;
import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
import org.galsavik.meet.schedule.model.MeetingDetails;
import org.galsavik.meet.schedule.view.activity.ScheduleTypeActivity;
import org.galsavik.meet.schedule.view.activity.ScheduleWebinarActivity;
import org.galsavik.meet.webinar.ui.activity.UpcomingWebinarActivity;
import org.galsavik.meet.webinar.ui.activity.WebinarInfoActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebinarsTest extends BackendTest {
    private BackendServer.User asha;
    private NewDashboardActivity dashboard;
    /**
     * These two fields are set by openSchedule and are used later to deliver the webinar form's
     * result back to the choice screen.
     */
    private ScheduleTypeActivity type;
    private Intent typeRequest;

    @Before
    public void openDashboard() {
        asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        signIn(asha);
        dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        // The dashboard's Meetings tab appears asynchronously. Waiting for its schedule button
        // keeps openSchedule from clicking a view that does not exist yet.
        waitUntil(() -> dashboard.findViewById(R.id.meetings_schedule) != null);
    }

    /** "Schedule a meeting" on the Meetings tab, then the webinar choice. */
    private ScheduleWebinarActivity openSchedule() {
        dashboard.findViewById(R.id.meetings_schedule).performClick();
        type = Robolectric.buildActivity(ScheduleTypeActivity.class, shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        // The schedule button stays disabled until a meeting type is chosen. Choosing webinar
        // relabels it.
        assertFalse(type.findViewById(R.id.button_schedule).isEnabled());
        type.findViewById(R.id.rb_webinar).performClick();
        assertEquals(type.getString(R.string.plan_a_webinar), ((TextView) type.findViewById(R.id.button_schedule)).getText().toString());
        type.findViewById(R.id.button_schedule).performClick();
        ShadowActivity.IntentForResult started = shadowOf(type).getNextStartedActivityForResult();
        // The webinar form is started for a result with request code 101, which the choice screen
        // receives later.
        assertEquals(101, started.requestCode);
        typeRequest = started.intent;
        return Robolectric.buildActivity(ScheduleWebinarActivity.class, typeRequest).setup().get();
    }

    /**
     * Opens the picker behind a row and fills it in. A date dialog gets year, a month counted from
     * 0 as in Calendar, and day; a time dialog gets hour and minute and ignores the last argument.
     * The cast to the framework AlertDialog works for both picker dialogs, since both extend it.
     */
    private static void pick(Activity activity, int row, int yearOrHour, int monthOrMinute, int day) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(yearOrHour, monthOrMinute, day);
        } else {
            ((TimePickerDialog) dialog).updateTime(yearOrHour, monthOrMinute);
        }
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** The webinar's day and times through the pickers: 15 Jan of the year given, from..to (hh, mm). */
    private static void pickTimes(Activity activity, int year, int fromHour, int fromMinute, int toHour, int toMinute) {
        // Month 0 is January, so the day is always 15 January of the given year.
        pick(activity, R.id.cl_fromDate, year, 0, 15);
        pick(activity, R.id.cl_fromTime, fromHour, fromMinute, 0);
        pick(activity, R.id.cl_toTime, toHour, toMinute, 0);
    }

    /** Sends the form and opens the info screen the schedule screen starts. */
    private WebinarInfoActivity send(ScheduleWebinarActivity schedule, String topic) {
        ((EditText) schedule.findViewById(R.id.et_subject)).setText(topic);
        schedule.findViewById(R.id.done_button).performClick();
        // The form finishes once the server has answered. The info screen is then built from the
        // intent the form started, and its topic is awaited because it is filled in after the
        // screen opens.
        waitUntil(schedule::isFinishing);
        WebinarInfoActivity info = Robolectric.buildActivity(WebinarInfoActivity.class, shadowOf(schedule).getNextStartedActivity()).setup().get();
        waitUntil(() -> topic.equals(((TextView) info.findViewById(R.id.tv_topic)).getText().toString()));
        return info;
    }

    private static JsonObject webinar(JsonObject meeting) {
        // Returns the stored meeting's nested "webinar" object, which carries registration,
        // activation and options.
        return meeting.getAsJsonObject("webinar");
    }

    @Test
    public void scheduledWebinarIsSavedShownAndClosesTheChoice() {
        ScheduleWebinarActivity schedule = openSchedule();
        ((SwitchCompat) schedule.findViewById(R.id.switch_require_registration)).setChecked(true);
        // Both switches are set before sending. The ticker switch opens a dialog, and its text
        // becomes the ticker once OK is pressed.
        schedule.findViewById(R.id.switch_password).performClick();
        ((EditText) schedule.findViewById(R.id.et_password)).setText("Ab3x7");
        schedule.findViewById(R.id.switch_ticker_text).performClick();
        AlertDialog ticker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ticker.findViewById(R.id.et_ticker_text)).setText("Welcome all");
        ticker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebinarInfoActivity info = send(schedule, "Town hall");

        // Only one meeting exists on the server, so the first stored value is the one just
        // scheduled.
        JsonObject meeting = server.meetings.values().iterator().next();
        assertEquals("Ab3x7", meeting.get("password").getAsString());
        assertEquals("Welcome all", webinar(meeting).getAsJsonObject("options").getAsJsonObject("ticker").get("text").getAsString());
        assertTrue(webinar(meeting).getAsJsonObject("registration").get("enabled").getAsBoolean());
        // The info screen shows the meeting number, spaced by formatMeetingId.
        assertEquals(HelperUtility.formatMeetingId(meeting.get("meetingNumber").getAsString(), ' '),
                ((TextView) info.findViewById(R.id.tv_webinar_id)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());
        // Handing RESULT_OK back to the choice screen makes it finish as well, so it does not stay
        // behind the info screen.
        shadowOf(type).receiveResult(typeRequest, Activity.RESULT_OK, null);
        assertTrue(type.isFinishing());

        info.findViewById(R.id.button_copy_invitation).performClick();
        ClipboardManager clipboard = info.getSystemService(ClipboardManager.class);
        // With registration enabled, the copied invitation is the registration URL.
        assertEquals(webinar(meeting).getAsJsonObject("registration").get("url").getAsString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pickedDayAndTimesAreTheOnesSent() throws Exception {
        ScheduleWebinarActivity schedule = openSchedule();
        // The year 2030 keeps the day in the future. The from time 10:00 and the to time 11:30 are
        // sent as local times put through formatDate, while the screen shows 15/01/2030 and the
        // end time in 12-hour form.
        pickTimes(schedule, 2030, 10, 0, 11, 30);
        assertEquals("15/01/2030", ((TextView) schedule.findViewById(R.id.tv_start_date)).getText().toString());
        assertEquals("11:30 AM", ((TextView) schedule.findViewById(R.id.tv_to)).getText().toString());
        send(schedule, "Launch");
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        JsonObject meeting = server.meetings.values().iterator().next();
        assertEquals(HelperUtility.formatDate(local.parse("2030-01-15 10:00")), meeting.get("startTime").getAsString());
        assertEquals(HelperUtility.formatDate(local.parse("2030-01-15 11:30")), meeting.get("endTime").getAsString());
    }

    @Test
    public void checksRunInOrderBeforeAnythingIsSent() {
        ScheduleWebinarActivity schedule = openSchedule();
        // The checks run in this order, each one cleared before the next is reached. First, an end
        // time equal to the start (10:00 to 10:00) gives after_date.
        pickTimes(schedule, 2030, 10, 0, 10, 0);
        schedule.findViewById(R.id.done_button).performClick();
        assertEquals(schedule.getString(R.string.after_date), ShadowToast.getTextOfLatestToast());
        // Moving the end to 10:02 makes the webinar 2 minutes long, which gives the
        // minimum-duration message.
        pick(schedule, R.id.cl_toTime, 10, 2, 0);
        schedule.findViewById(R.id.done_button).performClick();
        assertEquals(schedule.getString(R.string.webinar_minimum_duration), ShadowToast.getTextOfLatestToast());
        // A day in 2020 gives the start-time message.
        pickTimes(schedule, 2020, 10, 0, 11, 0);
        schedule.findViewById(R.id.done_button).performClick();
        assertEquals(schedule.getString(R.string.webinar_schedule_start_time), ShadowToast.getTextOfLatestToast());

        pickTimes(schedule, 2030, 10, 0, 11, 0);
        schedule.findViewById(R.id.switch_password).performClick();
        ((EditText) schedule.findViewById(R.id.et_password)).setText("1234");
        // A four-digit password gives the password message. With the password switched off again,
        // no network gives no_internet, and no meeting has reached the server.
        schedule.findViewById(R.id.done_button).performClick();
        assertEquals(schedule.getString(R.string.password_validation_message), ShadowToast.getTextOfLatestToast());
        schedule.findViewById(R.id.switch_password).performClick();
        shadowOf(schedule.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        schedule.findViewById(R.id.done_button).performClick();
        assertEquals(schedule.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(server.meetings.isEmpty());
    }

    @Test
    public void endedSessionSignsTheUserOut() {
        ScheduleWebinarActivity schedule = openSchedule();
        server.endSessions(asha);
        ((EditText) schedule.findViewById(R.id.et_subject)).setText("Town hall");
        // With the sessions ended the schedule request fails, and the user is sent to the
        // introduction.
        schedule.findViewById(R.id.done_button).performClick();
        waitUntil(schedule::isFinishing);
        assertEquals(IntroductionActivity.class.getName(),
                shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostEditsReschedulesAndDeletesALaterWebinar() {
        ScheduleWebinarActivity schedule = openSchedule();
        // Authentication is switched on so the edit screen can be checked for carrying it over.
        pickTimes(schedule, 2030, 10, 0, 11, 0);
        ((SwitchCompat) schedule.findViewById(R.id.switch_authentication)).setChecked(true);
        Intent opened = send(schedule, "Town hall").getIntent();
        JsonObject meeting = server.meetings.values().iterator().next();
        // The stored meeting is marked as not repeating on the server before the info screen is
        // reopened from the same intent, so the reloaded screen reads that value.
        meeting.getAsJsonObject("repeatOptions").addProperty("repeat", "Never");
        WebinarInfoActivity info = Robolectric.buildActivity(WebinarInfoActivity.class, opened).setup().get();
        waitUntil(() -> "Town hall".equals(((TextView) info.findViewById(R.id.tv_topic)).getText().toString()));

        info.findViewById(R.id.edit_button).performClick();
        ScheduleWebinarActivity edit = Robolectric.buildActivity(ScheduleWebinarActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // The edit screen carries over the authentication switch and the 15 January date under the
        // edit title, and the practice session starts off.
        assertTrue(((SwitchCompat) edit.findViewById(R.id.switch_authentication)).isChecked());
        assertEquals(edit.getString(R.string.edit_webinar), ((TextView) edit.findViewById(R.id.titleText)).getText().toString());
        assertEquals("15/01/2030", ((TextView) edit.findViewById(R.id.tv_start_date)).getText().toString());
        assertFalse(((SwitchCompat) edit.findViewById(R.id.switch_practice_session)).isChecked());
        ((SwitchCompat) edit.findViewById(R.id.switch_practice_session)).setChecked(true);
        WebinarInfoActivity edited = send(edit, "Town hall, part 2");
        // Saving an edit updates the one meeting instead of adding a second, and the
        // practice-session flag is then read from the stored meeting.
        assertEquals(1, server.meetings.size());
        assertTrue(webinar(meeting).getAsJsonObject("options").get("practiceSession").getAsBoolean());

        // An info screen for a past webinar is opened directly, with the edit and previous flags
        // and the stored meeting turned into MeetingDetails by Gson. It offers rescheduling
        // instead of starting, and a reschedule adds a second meeting.
        Intent past = new Intent(info, WebinarInfoActivity.class).putExtra("EXTRA_EDIT", true).putExtra("EXTRA_PREVIOUS", true)
                .putExtra("EXTRA_UPDATE_PAYLOAD", new Gson().fromJson(meeting, MeetingDetails.class));
        WebinarInfoActivity previous = Robolectric.buildActivity(WebinarInfoActivity.class, past).setup().get();
        waitUntil(() -> previous.findViewById(R.id.button_reschedule).isShown());
        assertFalse(previous.findViewById(R.id.button_start_meeting).isShown());
        previous.findViewById(R.id.button_reschedule).performClick();
        ScheduleWebinarActivity reschedule = Robolectric.buildActivity(ScheduleWebinarActivity.class, shadowOf(previous).getNextStartedActivity()).setup().get();
        send(reschedule, "Town hall, again");
        assertEquals(2, server.meetings.size());

        // Deleting from the edited info screen asks for confirmation. After OK the meeting's id is
        // gone from the server.
        edited.findViewById(R.id.button_delete_meeting).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(edited.getString(R.string.delete_webinar_text), ((TextView) confirm.findViewById(R.id.textView_message)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        waitUntil(edited::isFinishing);
        assertFalse(server.meetings.containsKey(meeting.get("meetingId").getAsString()));
    }

    @Test
    public void webinarStartingSoonStartsButCannotBeEdited() {
        // No times are picked, so the form's defaults are sent and give a webinar that starts
        // soon. For such a webinar the edit button refuses with the 15-minute message.
        WebinarInfoActivity info = send(openSchedule(), "Town hall");
        JsonObject meeting = server.meetings.values().iterator().next();
        // Without a registration section, the copied invitation is the activation URL.
        webinar(meeting).remove("registration");
        WebinarInfoActivity reopened = Robolectric.buildActivity(WebinarInfoActivity.class, info.getIntent()).setup().get();
        waitUntil(() -> "Town hall".equals(((TextView) reopened.findViewById(R.id.tv_topic)).getText().toString()));
        reopened.findViewById(R.id.button_copy_invitation).performClick();
        assertEquals(webinar(meeting).getAsJsonObject("activation").get("url").getAsString(),
                info.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        info.findViewById(R.id.edit_button).performClick();
        assertEquals(info.getString(R.string.webinar_info_edit_message_15_min),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.MessageText)).getText().toString());
        // Starting it opens a call in the meeting's number.
        info.findViewById(R.id.button_start_meeting).performClick();
        waitUntil(() -> Conference.getOngoingCall() != null);
        assertEquals(server.meetings.values().iterator().next().get("meetingNumber").getAsString(), Conference.getOngoingCall().meetingId);

        // With the server's meetings cleared, reloading the info screen ends in a message dialog.
        // The tap that follows must run without throwing for the test to pass.
        server.meetings.clear();
        WebinarInfoActivity failed = Robolectric.buildActivity(WebinarInfoActivity.class, info.getIntent()).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        failed.findViewById(R.id.button_invite_panelist).performClick();
    }

    @Test
    public void upcomingWebinarsOpenTheirInfo() {
        send(openSchedule(), "Town hall");
        dashboard.findViewById(R.id.meetings_webinars).performClick();
        UpcomingWebinarActivity upcoming = Robolectric.buildActivity(UpcomingWebinarActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        DashboardTabFragment list = (DashboardTabFragment) upcoming.getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment_container);
        // The list's column holds two children once loaded, and the scheduled webinar is the
        // second, at index 1.
        waitUntil(() -> list.column.getChildCount() == 2);
        View row = list.column.getChildAt(1);
        assertEquals("Town hall", ((TextView) row).getText().toString());
        row.performClick();
        Intent opened = shadowOf(upcoming).getNextStartedActivity();
        WebinarInfoActivity info = Robolectric.buildActivity(WebinarInfoActivity.class, opened).setup().get();
        waitUntil(() -> "Town hall".equals(((TextView) info.findViewById(R.id.tv_topic)).getText().toString()));
        // Pressing back on the info screen sets RESULT_OK for the upcoming list.
        info.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }
}
