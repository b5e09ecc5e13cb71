/*
 * Follows sign-in across the app's first screens. The splash screen forwards to the introduction
 * after about a second, the introduction opens the one-time-password login, and a successful login
 * finishes that screen and starts the splash again, which then forwards to the dashboard. Codes
 * are taken from the backend server's record of what it sent. Other tests cover the login's error
 * paths and a forced sign-out message that holds the splash until it is acknowledged. Each
 * following screen is built from the intent the previous one started, so it gets the extras that
 * screen passed.
 */
package org.galsavik.meet;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galsavik.rilconferences.R;

import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.authentication.view.activity.OTPLoginActivity;
import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;
import org.galsavik.meet.introduction.views.IntroductionActivity;
import org.galsavik.meet.introduction.views.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BackendTest {
    @Test
    public void splashToIntroductionToOtpSignIn() {
        server.addUser("Asha Rao", "asha@example.com", "9876543210");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by a second lets the splash screen's delayed forward run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());

        IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
        introduction.findViewById(R.id.btn_sign_in).performClick();
        OTPLoginActivity login = Robolectric.buildActivity(OTPLoginActivity.class, shadowOf(introduction).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.edit_identity)).setText("asha@example.com");
        login.findViewById(R.id.btn_send_otp).performClick();
        // Both conditions are needed: the server must have sent a code, and the screen must have
        // switched to the code-entry step with its sign-in button shown.
        waitUntil(() -> server.codeSentTo("asha@example.com") != null && login.findViewById(R.id.btn_sign_in).isShown());
        ((EditText) login.findViewById(R.id.edit_otp)).setText(server.codeSentTo("asha@example.com"));
        login.findViewById(R.id.btn_sign_in).performClick();
        // A successful sign-in finishes the login screen, and the signed-in flag in
        // UserPreferences is set by then.
        waitUntil(login::isFinishing);

        assertTrue(new UserPreferences(login).isLoggedIn());
        Intent again = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        // Built from the restarted intent, the splash now finds the user signed in and forwards to
        // the dashboard, which greets the user by name.
        SplashActivity signedIn = Robolectric.buildActivity(SplashActivity.class, again).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(NewDashboardActivity.class.getName(), home.getComponent().getClassName());
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class, home).setup().get();
        assertEquals("Hello, Asha Rao", ((TextView) dashboard.findViewById(R.id.greeting)).getText().toString());
    }

    @Test
    public void otpErrors() {
        server.addUser("Asha Rao", "asha@example.com", "9876543210");
        OTPLoginActivity login = Robolectric.buildActivity(OTPLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_send_otp).performClick();
        // An empty identity is rejected as an error on the field itself, before anything is sent.
        assertEquals(login.getString(R.string.identity_blank), ((EditText) login.findViewById(R.id.edit_identity)).getError().toString());

        ((EditText) login.findViewById(R.id.edit_identity)).setText("nobody@example.com");
        login.findViewById(R.id.btn_send_otp).performClick();
        // An address the server does not know ends in a toast. The test waits for it because the
        // reply arrives asynchronously.
        waitUntil(() -> "This email or phone number is not registered".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.edit_identity)).setText("9876543210");
        // The same user's phone number is accepted as an identity too.
        login.findViewById(R.id.btn_send_otp).performClick();
        waitUntil(() -> login.findViewById(R.id.btn_sign_in).isShown());
        ((EditText) login.findViewById(R.id.edit_otp)).setText("wrong");
        // A wrong code gives a toast and leaves the user signed out.
        login.findViewById(R.id.btn_sign_in).performClick();
        waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new UserPreferences(login).isLoggedIn());
    }

    @Test
    public void forcedSignOutMessageWaitsForOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("force_logout_message", "You were signed out by an administrator");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Two seconds is past the one second the splash otherwise waits, so the absence of a
        // started screen shows that the message holds it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash moves on, to the introduction, only after OK is pressed.
        assertEquals(IntroductionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
