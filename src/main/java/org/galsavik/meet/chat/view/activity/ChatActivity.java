package org.galsavik.meet.chat.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import app.core.features.auth.ui.activity.AppBaseActivity;

/**
 * One conversation, with a contact or a group ("name"; "context" the conversation, "members" its
 * user ids). For now it only names who the conversation is with; the messages come with the chat.
 */
public class ChatActivity extends AppBaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.chat_title)).setText(getIntent().getStringExtra("name"));
    }
}
