/*
 * Screen that lets the user choose between scheduling a meeting and planning a webinar, then opens
 * the matching creation screen. onCreate wires up the radio group, both radio buttons and the two
 * clickable views, looking each view up through a per-activity id cache. The schedule button
 * becomes opaque and enabled once any option is checked, and its label follows whichever radio
 * button was clicked. Only a successful webinar result is passed back to this screen's caller, and
 * this screen then closes.
 */
package org.galsavik.meet.schedule.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import app.core.features.auth.ui.activity.AppBaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.galsavik.meet.dashboard.view.activity.NewCreateMeetingActivity;

public final class ScheduleTypeActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Map from view id to the view found for it, created on first use and filled by
     * findCachedView.
     */
    public HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_schedule_type;
    }

    // Looks a view up by id once and caches it for later calls.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ((RadioGroup) findCachedView(R.id.rg_schedule_options)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1 means the selection was cleared, so the button is left as it
                // is. Any real choice makes the button fully opaque and clickable.
                if (checkedId != -1) {
                    Button button = (Button) ScheduleTypeActivity.this.findCachedView(R.id.button_schedule);
                    Intrinsics.checkNotNullExpressionValue(button, "button_schedule");
                    button.setAlpha(1.0F);
                    Button button1 = (Button) ScheduleTypeActivity.this.findCachedView(R.id.button_schedule);
                    Intrinsics.checkNotNullExpressionValue(button1, "button_schedule");
                    button1.setEnabled(true);
                }
            }
        });
        ((RadioButton) findCachedView(R.id.rb_meeting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Button button = (Button) ScheduleTypeActivity.this.findCachedView(R.id.button_schedule);
                Intrinsics.checkNotNullExpressionValue(button, "button_schedule");
                button.setText(ScheduleTypeActivity.this.getString(R.string.schedule));
            }
        });
        ((RadioButton) findCachedView(R.id.rb_webinar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Button button = (Button) ScheduleTypeActivity.this.findCachedView(R.id.button_schedule);
                Intrinsics.checkNotNullExpressionValue(button, "button_schedule");
                button.setText(ScheduleTypeActivity.this.getString(R.string.plan_a_webinar));
            }
        });
        ((TextView) findCachedView(R.id.back_button)).setOnClickListener(this);
        ((Button) findCachedView(R.id.button_schedule)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Integer id;
        if (view != null) {
            id = view.getId();
        } else {
            id = null;
        }
        // id is null when the click arrives with no view, and then neither branch runs. The back
        // button simply closes the screen.
        if (id == null || id.intValue() != R.id.back_button) {
            if (id != null && id.intValue() == R.id.button_schedule) {
                RadioButton button = (RadioButton) findCachedView(R.id.rb_meeting);
                Intrinsics.checkNotNullExpressionValue(button, "rb_meeting");
                Intent intent;
                int requestCode;
                // The meeting radio button decides the target; anything else, including no
                // selection, goes to the webinar screen. The request code (100 or 101) tells the
                // two results apart in onActivityResult.
                if (button.isChecked()) {
                    intent = new Intent(this, NewCreateMeetingActivity.class);
                    requestCode = 100;
                } else {
                    intent = new Intent(this, ScheduleWebinarActivity.class);
                    requestCode = 101;
                }
                startActivityForResult(intent, requestCode);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful webinar creation (request 101) is forwarded, as RESULT_OK with this
        // activity's own launch intent, and the screen then finishes. A meeting result (100) or a
        // cancellation leaves the screen open.
        if (resultCode == RESULT_OK && requestCode == 101) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
