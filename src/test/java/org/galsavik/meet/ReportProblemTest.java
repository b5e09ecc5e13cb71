/*
 * Drives the report-a-problem flow end to end under Robolectric. A signed-in user opens the report
 * screen from the dashboard's help entry, picks a feature and then a problem type on the first
 * page, fills in description, time and ticket on the second page, and sends. The helpers tap list
 * rows after forcing a layout pass, and answer the date picker and the time picker that opens
 * after it. The final assertions read the report the backend server recorded, so its field names
 * and the UTC time format are what this test pins down.
 */
package org.galsavik.meet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;
import com.google.gson.JsonObject;

import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.dashboard.view.activity.ReportAProblemActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportProblemTest extends BackendTest {
    /**
     * Signs in a new user first, since the dashboard is built in a signed-in state. The report
     * screen is then built from the intent the help button started, so it gets the extras the
     * dashboard passes.
     */
    private ReportAProblemActivity open() {
        signIn(server.addUser("Asha Rao", "asha@example.com", "9876543210"));
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.help_report).performClick();
        return Robolectric.buildActivity(ReportAProblemActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    private static void tap(ReportAProblemActivity activity, int list, int row) {
        RecyclerView rows = activity.findViewById(list);
        // A RecyclerView binds no view holders until it has been measured and laid out, so without
        // these two calls the lookup below returns null. The 480 by 800 frame only has to be large
        // enough to hold the rows tapped.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Picks a day and time through the date row's pickers. */
    private static void pick(ReportAProblemActivity activity, Calendar when) {
        activity.findViewById(R.id.textView_Date).performClick();
        // The date row's click shows its dialog through the main looper, so the looper is idled
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the date opens the time picker, so the latest dialog is now the time one and
        // the cast relies on that order.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportGoesFromFeatureToProblemToDetailsAndIsSent() {
        ReportAProblemActivity activity = open();
        View next = activity.findViewById(R.id.tv_next);
        assertFalse(next.isEnabled());
        tap(activity, R.id.featureRecyclerView, 0);
        // Choosing the first feature loads its 5 problem types and enables Next.
        assertEquals(5, activity.problemTypes.size());
        assertTrue(next.isEnabled());
        tap(activity, R.id.rvProblemList, 0);
        // Switching to another feature clears the chosen problem type, so both the feature and the
        // type are picked again before moving on.
        tap(activity, R.id.featureRecyclerView, 1);
        assertNull(activity.selectedProblemType);
        tap(activity, R.id.featureRecyclerView, 0);
        tap(activity, R.id.rvProblemList, 0);
        next.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reportLayout2).getVisibility());
        assertEquals(activity.getString(R.string.send), ((TextView) next).getText().toString());
        // On the details page the button turns into Send and stays disabled until a description is
        // typed.
        assertFalse(next.isEnabled());
        ((EditText) activity.findViewById(R.id.problem_description)).setText("Echo on my side");
        assertTrue(next.isEnabled());

        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_MONTH, 2);
        // A time 2 days ahead disables Send. The past time picked next, 9:30 two days ago, enables
        // it again.
        pick(activity, future);
        assertFalse(next.isEnabled());
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -2);
        past.set(Calendar.HOUR_OF_DAY, 9);
        past.set(Calendar.MINUTE, 30);
        pick(activity, past);
        assertTrue(next.isEnabled());
        ((EditText) activity.findViewById(R.id.etTicketID)).setText("T-7");

        next.performClick();
        waitUntil(activity::isFinishing);
        JsonObject report = server.reports.get(0);
        assertEquals("Meeting", report.get("feature").getAsString());
        assertEquals("Audio quality", report.get("problemType").getAsString());
        assertEquals("Echo on my side", report.get("problemDescription").getAsString());
        assertEquals("T-7", report.get("ticketId").getAsString());
        // The pickers set only hour and minute, while past still carries the seconds and
        // milliseconds it got from getInstance, so the clone zeroes them. For example, 9:30 local
        // two days ago is expected as that instant written in UTC and ending in ".000Z".
        Calendar utc = (Calendar) past.clone();
        utc.set(Calendar.SECOND, 0);
        utc.set(Calendar.MILLISECOND, 0);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(format.format(utc.getTime()), report.get("problemOccurredOn").getAsString());
    }
}
