/*
 * Tests scheduling and managing meetings as Asha, who is signed in with Ravi as her one
 * connection. openDashboard waits until the dashboard has loaded contacts and the repeat-meeting
 * flag. openSchedule walks from the schedule button through ScheduleTypeActivity to
 * NewCreateMeetingActivity. schedule sets the subject, saves, and opens MeetingInfoActivity from
 * the intent the create screen started. Saved meetings are read back as JSON from server.meetings;
 * each test saves at most one, so the first value is always the meeting under test.
 */
package org.galsavik.meet;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.galsavik.rilconferences.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.main.core.common.utils.UserPreferences;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.galsavik.meet.conference.Conference;
import org.galsavik.meet.dashboard.view.activity.MeetingInfoActivity;
import org.galsavik.meet.dashboard.view.activity.NewCreateMeetingActivity;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.dashboard.view.activity.NewRepeatMeetingActivity;
import org.galsavik.meet.schedule.model.MeetingDetails;
import org.galsavik.meet.schedule.view.activity.ScheduleTypeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingsTest extends BackendTest {
    private BackendServer.User asha;
    private BackendServer.User ravi;
    private NewDashboardActivity dashboard;

    /** Asha, signed in, on the dashboard once its start-up requests (contacts, app config) are back. */
    @Before
    public void openDashboard() {
        asha = server.addUser("Asha Rao", "asha@example.com", "9876543210");
        ravi = server.addUser("Ravi", "ravi@example.com", "9000000001");
        server.connect(asha, ravi);
        signIn(asha);
        dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        // Waits for the schedule button, the loaded connections and the repeat-meeting flag.
        // weeklyRepeatComesBackFromTheRepeatScreen needs the flag on, and a later test turns it
        // off.
        waitUntil(() -> dashboard.findViewById(R.id.meetings_schedule) != null
                && org.galsavik.meet.base.view.activity.MainApplication.instance.contactManager.connections.getValue() != null
                && new app.main.core.common.utils.UserPreferences(dashboard).isRepeatMeetingEnabled());
    }

    private NewCreateMeetingActivity openSchedule() {
        dashboard.findViewById(R.id.meetings_schedule).performClick();
        // Each screen is built from the intent the previous one started for a result, because
        // Robolectric only records that start.
        ScheduleTypeActivity type = Robolectric.buildActivity(ScheduleTypeActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        // Picks a plain meeting as the schedule type.
        type.findViewById(R.id.rb_meeting).performClick();
        type.findViewById(R.id.button_schedule).performClick();
        Intent intent = shadowOf(type).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NewCreateMeetingActivity.class, intent).setup().get();
    }

    private static String alertMessage() {
        // Returns the message of the latest AlertDialog, which is where the create screen reports
        // failed checks.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Schedules "Planning" and opens its info screen as the schedule screen does. */
    private MeetingInfoActivity schedule(NewCreateMeetingActivity create) {
        ((EditText) create.findViewById(R.id.editText_subject)).setText("Planning");
        create.findViewById(R.id.done_button).performClick();
        // Saving finishes the create screen once the server has stored the meeting.
        waitUntil(create::isFinishing);
        Intent info = shadowOf(create).getNextStartedActivity();
        MeetingInfoActivity activity = Robolectric.buildActivity(MeetingInfoActivity.class, info).setup().get();
        // The info screen loads the meeting from the server, and a topic reading Planning means
        // the load is done.
        waitUntil(() -> "Planning".equals(((TextView) activity.findViewById(R.id.textView_Topic)).getText().toString()));
        return activity;
    }

    @Test
    public void scheduledMeetingIsSavedAndShownToItsHost() {
        MeetingInfoActivity info = schedule(openSchedule());
        JsonObject meeting = server.meetings.values().iterator().next();
        // The saved meeting names the host in createdBy.
        assertEquals(asha.userId, meeting.get("createdBy").getAsString());
        // The host sees the start button and the edit button.
        assertEquals(info.getString(R.string.start_meeting_s), ((Button) info.findViewById(R.id.button_start_meeting)).getText().toString());
        assertTrue(info.findViewById(R.id.edit_button).isShown());
    }

    @Test
    public void checksRunInOrderBeforeAnythingIsSent() {
        NewCreateMeetingActivity create = openSchedule();
        // The From label reads like "03:45 PM", so splitting on a colon or a space yields the
        // hour, the minute and AM or PM.
        String[] from = ((TextView) create.findViewById(R.id.textView_From)).getText().toString().split("[: ]");
        create.findViewById(R.id.cl_toTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog to = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Converts to a 24-hour clock: "03:45 PM" gives 3 % 12 + 12 = 15, and "12:10 AM" gives 12
        // % 12 = 0. The end time is thus set equal to the start.
        to.updateTime(Integer.parseInt(from[0]) % 12 + (from[2].equals("PM") ? 12 : 0), Integer.parseInt(from[1]));
        to.getButton(Dialog.BUTTON_POSITIVE).performClick();
        create.findViewById(R.id.done_button).performClick();
        // An end that is not after the start is the first check to fail, giving after_date.
        assertEquals(create.getString(R.string.after_date), alertMessage());

        // A far-future start keeps the meeting in the future, and a three-minute meeting is too
        // short.
        create.setStartTimeSelection("2099-01-01 10:00");
        create.setEndDateSelection("2099-01-01 10:03");
        create.findViewById(R.id.done_button).performClick();
        assertEquals(create.getString(R.string.meeting_minimum_duration), alertMessage());
        // A meeting lasting a full day is too long.
        create.setEndDateSelection("2099-01-02 10:00");
        create.findViewById(R.id.done_button).performClick();
        assertEquals(create.getString(R.string.meeting_maximum_duration), alertMessage());

        create.setEndDateSelection("2099-01-01 11:00");
        // A restricted one-hour meeting with no invitees is refused last, with a request to invite
        // participants.
        create.findViewById(R.id.restricted_meeting_layout).performClick();
        create.findViewById(R.id.done_button).performClick();
        assertEquals(create.getString(R.string.invite_participants), alertMessage());
        // None of the refused saves reached the server.
        assertTrue(server.meetings.isEmpty());
    }

    @Test
    public void weeklyRepeatComesBackFromTheRepeatScreen() {
        NewCreateMeetingActivity create = openSchedule();
        create.findViewById(R.id.cl_repeat_meeting).performClick();
        // The repeat screen is opened for a result, and its intent is kept so the result can be
        // handed back.
        Intent repeatIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        ActivityController<NewRepeatMeetingActivity> repeat = Robolectric.buildActivity(NewRepeatMeetingActivity.class, repeatIntent).setup();
        repeat.get().findViewById(R.id.frequency_container).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the third entry of the frequency list, which the next assertion shows is weekly.
        choice.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        NewRepeatMeetingActivity weekly = repeat.get();
        assertEquals(weekly.getString(R.string.weekly), ((TextView) weekly.findViewById(R.id.textView_frequency_value)).getText().toString());
        weekly.findViewById(R.id.done_button).performClick();
        // done hands back result code 777.
        assertEquals(777, shadowOf(weekly).getResultCode());

        // Delivers the repeat screen's result to the create screen as if that screen had just
        // returned.
        shadowOf(create).receiveResult(repeatIntent, 777, shadowOf(weekly).getResultIntent());
        assertEquals(create.getString(R.string.weekly), ((TextView) create.findViewById(R.id.textView_repeat_meeting_value)).getText().toString());
        schedule(create);
        JsonObject repeatOptions = server.meetings.values().iterator().next().getAsJsonObject("repeatOptions");
        assertEquals("weekly", repeatOptions.get("repeat").getAsString());
        // A weekly repeat stores days of the week with at least one day set.
        assertTrue(repeatOptions.get("daysOfWeek").getAsString().contains("1"));
    }

    @Test
    public void hostStartsInvitesAndDeletesTheMeeting() {
        MeetingInfoActivity info = schedule(openSchedule());
        info.findViewById(R.id.button_add_invitees).performClick();
        // The invite dialog is shown through a fragment, so pending transactions are run before
        // the dialog is looked up.
        info.getSupportFragmentManager().executePendingTransactions();
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ravi, the only connection, is the first row of the dialog.
        CheckBox raviBox = (CheckBox) ((android.view.ViewGroup) invite.findViewById(R.id.invite_people_list)).getChildAt(0);
        raviBox.setChecked(true);
        invite.getButton(Dialog.BUTTON_POSITIVE).performClick();
        JsonObject meeting = server.meetings.values().iterator().next();
        // Adding invitees updates the stored meeting asynchronously.
        waitUntil(() -> meeting.getAsJsonArray("participants").toString().contains(ravi.userId));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // Starting the meeting uses its meetingNumber as the call's meeting ID.
        info.findViewById(R.id.button_start_meeting).performClick();
        waitUntil(() -> Conference.getOngoingCall() != null);
        assertEquals(meeting.get("meetingNumber").getAsString(), Conference.getOngoingCall().meetingId);

        info.findViewById(R.id.button_delete_meeting).performClick();
        // Delete first shows a confirmation with the meeting_info_delete_message_15_min text, and
        // the meeting stays stored until that is confirmed.
        assertEquals(info.getString(R.string.meeting_info_delete_message_15_min),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.MessageText)).getText().toString());
        assertFalse(server.meetings.isEmpty());
    }

    @Test
    public void aSaveAnsweredWithAnEmptyErrorCanBeSentAgain() throws Exception {
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        // Errors RxJava cannot deliver are collected here instead of being thrown, so a crash on
        // the empty error reply would show up in this list.
        RxJavaPlugins.setErrorHandler(crashes::add);
        NewCreateMeetingActivity create = openSchedule();
        MockWebServer failing = new MockWebServer();
        // One reply with status 400 and an empty body.
        failing.enqueue(new MockResponse().setResponseCode(400));
        failing.start();
        // Points the app at the failing server for the next request.
        UserPreferences.editor.putString("base_url", failing.url("/").toString()).commit();
        create.findViewById(R.id.done_button).performClick();
        // Exactly one request was sent, and the progress dialog is dismissed after the error.
        waitUntil(() -> failing.getRequestCount() == 1 && !create.getProgressDialog().isShowing());
        failing.shutdown();
        // Resetting before the assertion keeps the collecting handler out of later tests even when
        // the assertion fails.
        RxJavaPlugins.reset();
        assertTrue(crashes.isEmpty());
        // Once the working server is restored, the same screen can save again.
        UserPreferences.editor.putString("base_url", server.baseUrl()).commit();
        schedule(create);
        // The saved meeting lists exactly one participant.
        assertEquals(1, server.meetings.values().iterator().next().getAsJsonArray("participants").size());
    }

    @Test
    public void repeatGivenAtStartIsSavedAndTheFeatureFlagHidesItsRow() {
        Intent start = new Intent(dashboard, NewCreateMeetingActivity.class).putExtra("REPEAT_VALUE", "Daily")
                .putExtra("REPEAT_OBJECT", "{\"repeat\":\"daily\",\"daysOfWeek\":[0,0,0,0,0,0,0],\"endDate\":\"2099-01-31T00:00:00.000Z\",\"repeatUntill\":\"date\"}");
        schedule(Robolectric.buildActivity(NewCreateMeetingActivity.class, start).setup().get());
        // The meeting is saved with the daily repeat taken from the extras.
        assertEquals("daily", server.meetings.values().iterator().next().getAsJsonObject("repeatOptions").get("repeat").getAsString());

        // Turning the flag off hides the repeat row on the next create screen.
        UserPreferences.editor.putBoolean("isRepeatMeetingEnabled", false).commit();
        assertEquals(View.GONE, openSchedule().findViewById(R.id.cl_repeat_meeting).getVisibility());
    }

    @Test
    public void inviteOpensForAMeetingWithoutAParticipantList() {
        MeetingInfoActivity scheduled = schedule(openSchedule());
        // Removes participants from the stored meeting, so the reopened info screen loads a
        // meeting without that list.
        server.meetings.values().iterator().next().remove("participants");
        MeetingInfoActivity info = Robolectric.buildActivity(MeetingInfoActivity.class, scheduled.getIntent()).setup().get();
        waitUntil(() -> "Planning".equals(((TextView) info.findViewById(R.id.textView_Topic)).getText().toString()));
        info.findViewById(R.id.button_add_invitees).performClick();
        info.getSupportFragmentManager().executePendingTransactions();
        // The invite fragment still opens for that meeting.
        assertNotNull(info.getSupportFragmentManager().findFragmentByTag("inviteContact"));
    }

    @Test
    public void editKeepsTheCalendarChoiceWhenTheScreenComesBack() {
        schedule(openSchedule());
        // Granting calendar permissions keeps the calendar toggle from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Intent intent = new Intent(dashboard, NewCreateMeetingActivity.class).putExtra("EXTRA_UPDATE", true)
                .putExtra("EXTRA_UPDATE_PAYLOAD", new Gson().fromJson(server.meetings.values().iterator().next(), MeetingDetails.class));
        ActivityController<NewCreateMeetingActivity> edit = Robolectric.buildActivity(NewCreateMeetingActivity.class, intent).setup();
        edit.get().findViewById(R.id.addToCalendarLayout).performClick();
        // Pausing and resuming the screen must not reset the calendar toggle.
        edit.pause().resume();
        assertTrue(((SwitchCompat) edit.get().findViewById(R.id.switch_add_to_calendar)).isChecked());
    }
}
