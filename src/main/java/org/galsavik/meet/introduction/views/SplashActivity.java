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

/**
 * The launcher screen. It routes by sign-in state: a signed-out user to the introduction. After a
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
            new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> route()).show();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(this::route, SPLASH_DELAY_MS);
        }
    }

    private void route() {
        if (isFinishing()) {
            return;
        }
        UserPreferences preferences = new UserPreferences(this);
        if (preferences.isLoggedIn()) {
            // The dashboard is not in the build yet: a signed-in user stays here, named.
            ((TextView) findViewById(R.id.forceLogoutMessage)).setText(getString(R.string.signed_in_as, preferences.getName()));
            return;
        }
        startActivity(new Intent(this, IntroductionActivity.class));
        finish();
    }
}
