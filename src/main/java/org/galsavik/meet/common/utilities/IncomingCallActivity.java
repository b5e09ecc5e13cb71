/*
 * Answering builds Conference.Params from the payload's meetingId and the stored user name, stops
 * the ringing and calls Conference.start. Declining only stops the ringing. The caller name and
 * the meeting id both come from the one payload string.
 */
package org.galsavik.meet.common.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import org.galsavik.meet.conference.Conference;

import app.main.core.common.utils.UserPreferences;

/**
 * The incoming-call screen (extra "call_payload"): who calls; Answer joins the call's meeting,
 * Decline ends the ringing.
 */
public class IncomingCallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        String payload = getIntent().getStringExtra("call_payload");
        ((TextView) findViewById(R.id.caller_name)).setText(HelperUtility.getCallerName(payload, this, 1));
        findViewById(R.id.decline_call).setOnClickListener(v -> end());
        findViewById(R.id.answer_call).setOnClickListener(v -> {
            Conference.Params params = new Conference.Params();
            params.meetingId = HelperUtility.readCallPayload(payload).optString("meetingId");
            params.displayName = new UserPreferences(this).getName();
            // end() comes first so the ringing service stops before the call opens. finish() does
            // not destroy the activity at once, so it can still launch the call screen.
            end();
            Conference.start(this, params);
        });
    }

    private void end() {
        stopService(new Intent(this, CallNotificationService.class));
        finish();
    }
}
