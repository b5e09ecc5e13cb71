/*
 * Drives the password-reset screen with Robolectric against the backend held in server, which
 * comes from BackendTest. Each test adds users, opens ForgotPasswordActivity, types an address and
 * taps reset. It then checks the dialog, the field error or the not-registered link, and the
 * addresses recorded in server.resetEmails. open and submit are the shared steps, and waitUntil
 * covers replies that arrive after the click has returned.
 */
package org.galsavik.meet;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.authentication.view.activity.ForgotPasswordActivity;
import org.galsavik.meet.authentication.view.activity.OTPLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends BackendTest {
    private ForgotPasswordActivity open() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the test looks them up.
        return Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    }

    private static void submit(ForgotPasswordActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.edit_email_id)).setText(email);
        activity.findViewById(R.id.btn_reset_password).performClick();
    }

    @Test
    public void registeredEmailGetsTheResetDialog() {
        server.addUser("Asha Rao", "asha@example.com", "9876543210");
        ForgotPasswordActivity activity = open();
        // With the field still empty, the reset button is disabled.
        assertFalse(activity.findViewById(R.id.btn_reset_password).isEnabled());
        submit(activity, "asha@example.com");
        // The dialog appears only after the server answers, so the test polls instead of asserting
        // straight after the click.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("We have sent a password reset email to asha@example.com to set a new password.",
                ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // Exactly one reset mail went out, and it went to the typed address.
        assertEquals(Collections.singletonList("asha@example.com"), server.resetEmails);

        dialog.findViewById(R.id.btn_yes).performClick();
        // Confirming the dialog finishes the screen and starts OTP sign-in. Robolectric only
        // records that start, so the test checks the class named in the recorded intent.
        assertTrue(activity.isFinishing());
        assertEquals(OTPLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blankAndInvalidEmailsAreRefusedBeforeAnyRequest() {
        ForgotPasswordActivity activity = open();
        // Whitespace alone counts as blank and gives email_blank, while "asha@" with no domain
        // gives email_valid.
        submit(activity, "   ");
        assertEquals(activity.getString(R.string.email_blank), ((EditText) activity.findViewById(R.id.edit_email_id)).getError().toString());
        submit(activity, "asha@");
        assertEquals(activity.getString(R.string.email_valid), ((EditText) activity.findViewById(R.id.edit_email_id)).getError().toString());
        // Neither refused address reached the server.
        assertTrue(server.resetEmails.isEmpty());
    }

    @Test
    public void unregisteredEmailShowsTheSignUpLink() {
        ForgotPasswordActivity activity = open();
        submit(activity, "nobody@example.com");
        TextView notRegistered = activity.findViewById(R.id.invalid_email_phone);
        waitUntil(() -> notRegistered.getVisibility() == View.VISIBLE);
        // The not-registered text begins with the not-registered wording and ends with the sign-up
        // prompt.
        assertTrue(notRegistered.getText().toString().startsWith(activity.getString(R.string.invalid_email_forgotpassword)));
        assertTrue(notRegistered.getText().toString().endsWith(activity.getString(R.string.click_here_to_sign_up)));
    }

    @Test
    public void emailOutsideTheStoredTenantsIsCheckedFirst() {
        server.addUser("Ravi", "ravi@other.org", "9000000000");
        // Storing cloud_tenant_list with only example.com puts Ravi's other.org address outside
        // the stored tenants, yet the test shows that address still gets its reset mail.
        UserPreferences.editor.putStringSet("cloud_tenant_list", new HashSet<>(Collections.singletonList("example.com"))).commit();
        ForgotPasswordActivity activity = open();
        submit(activity, "ravi@other.org");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(Collections.singletonList("ravi@other.org"), server.resetEmails);

        // An unknown address outside the tenants ends at the not-registered text. The count of one
        // below shows that no second reset mail was sent.
        submit(activity, "ghost@other.org");
        TextView notRegistered = activity.findViewById(R.id.invalid_email_phone);
        waitUntil(() -> notRegistered.getVisibility() == View.VISIBLE);
        assertEquals(1, server.resetEmails.size());
    }
}
