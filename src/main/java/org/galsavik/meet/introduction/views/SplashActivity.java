/*
 * Shows the splash layout, then opens one of two screens and finishes itself, so Back never
 * returns to it. Without a forced-sign-out message it waits SPLASH_DELAY_MS on the main thread.
 * With a message, the dialog holds it until the user taps OK.
 */
package org.galsavik.meet.introduction.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galsavik.rilconferences.R;

import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.dashboard.view.activity.NewDashboardActivity;

/**
 * The launcher screen. It routes by sign-in state: a signed-out user to the introduction, a
 * signed-in one to the dashboard. After a
 * forced sign-out it first shows the server's message (extra force_logout_message) until OK.
 */
public class SplashActivity extends AppCompatActivity {
    static final long SPLASH_DELAY_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String message = getIntent().getStringExtra("force_logout_message");
        if (message != null && !message.isEmpty()) {
            ((TextView) findViewById(R.id.forceLogoutMessage)).setText(message);
            // Not cancelable, so Back or a tap outside cannot skip the message; only OK leads on
            // to route.
            new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> route()).show();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(this::route, SPLASH_DELAY_MS);
        }
    }

    private void route() {
        // The delayed post is never removed, so this guard stops a screen from opening after the
        // user has left the splash during the wait.
        if (isFinishing()) {
            return;
        }
        // Sign-in state is read when routing happens, not when the splash opens.
        boolean signedIn = new UserPreferences(this).isLoggedIn();
        startActivity(new Intent(this, signedIn ? NewDashboardActivity.class : IntroductionActivity.class));
        finish();
    }
}
