package org.galsavik.meet.introduction.views;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavik.rilconferences.R;

/**
 * The launcher screen. After a forced sign-out it shows the server's message (extra
 * force_logout_message).
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        String message = getIntent().getStringExtra("force_logout_message");
        if (message != null && !message.isEmpty()) {
            TextView messageView = findViewById(R.id.forceLogoutMessage);
            messageView.setText(message);
        }
    }
}
