/*
 * Renders the call held by Conference and offers share and leave buttons. The share button's label
 * is the only sharing state. Each click compares the label with the share_screen string, shows or
 * hides ShareService's notification to match, and swaps the label. Leave checks the same label to
 * hide the notification before Conference.leave() clears the call.
 */
package org.galsavik.meet.conference;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import org.galsavik.meet.conference.share.ShareService;

/**
 * The call screen of the ongoing call. The video SDK is a stand-in (no media on this machine), so
 * the screen names the meeting and who is in it, shares the screen (with its notification) and
 * Leave ends the call.
 */
public class ConferenceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);
        Conference.Params call = Conference.getOngoingCall();
        // There is no ongoing call, for example after leave() or after the process was restarted,
        // so there is nothing to show and the screen closes.
        if (call == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.conference_title)).setText(getString(R.string.meeting_id_value, call.meetingId));
        ((TextView) findViewById(R.id.conference_status)).setText(getString(
                call.enableVideo ? R.string.in_call_video_on : R.string.in_call_video_off, call.displayName));
        TextView share = findViewById(R.id.share_screen);
        share.setOnClickListener(v -> {
            boolean sharing = share.getText().toString().equals(getString(R.string.share_screen));
            ShareService.setNotificationVisible(this, sharing);
            share.setText(sharing ? R.string.stop_sharing : R.string.share_screen);
        });
        findViewById(R.id.leave_call).setOnClickListener(v -> {
            if (share.getText().toString().equals(getString(R.string.stop_sharing))) {
                ShareService.setNotificationVisible(this, false);
            }
            Conference.leave();
            finish();
        });
    }
}
