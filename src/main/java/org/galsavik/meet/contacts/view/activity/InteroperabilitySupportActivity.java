/*
 * Shows an interoperability support screen. Its toolbar title comes from a string resource,
 * DialBackListener handles the back action, and the shared StartCallListener instance handles
 * start-call taps. findCachedView keeps each looked-up view per id in a map that it creates on
 * first use.
 */
package org.galsavik.meet.contacts.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import app.core.features.auth.ui.activity.AppBaseActivity;
import meeting.app.core.contacts.view.activity.DialBackListener;
import meeting.app.core.contacts.view.activity.StartCallListener;

import java.util.HashMap;

public final class InteroperabilitySupportActivity extends AppBaseActivity {
    public HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_interoperability_support;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View toolbar = this.findCachedView(R.id.toolbarDialOutVcRoom);
        TextView nameText = (TextView) this.findCachedView(R.id.name_text);
        // The title string is read through the toolbar view's resources.
        nameText.setText(toolbar.getResources().getString(R.string.interoperability_support));
        toolbar = this.findCachedView(R.id.toolbarDialOutVcRoom);
        ((TextView) this.findCachedView(R.id.dialBack)).setOnClickListener(new DialBackListener(this));
        ((TextView) this.findCachedView(R.id.startCallText)).setOnClickListener(StartCallListener.INSTANCE);
    }

    /**
     * A null lookup result is stored too, but get returns null for it just as for a missing key,
     * so that id is looked up again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
