/*
 * Wires the three buttons of the signed-out screen to sign-in, guest join and the pre-sign-in
 * settings. No click finishes this activity or sets intent flags, so each screen opens on top of
 * it and Back returns here. SplashActivity sends a signed-out user to this screen.
 */
package org.galsavik.meet.introduction.views

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import app.core.features.auth.ui.activity.AppBaseActivity
import com.galsavik.rilconferences.R
import org.galsavik.meet.authentication.view.activity.OTPLoginActivity
import org.galsavik.meet.authentication.view.activity.PreLoginSettingsActivity
import org.galsavik.meet.schedule.view.activity.JoinMeetingActivity

/**
 * The signed-out home: sign in, join a meeting as a guest, or the settings open before sign-in.
 */
class IntroductionActivity : AppBaseActivity() {
    override fun getLayoutId() = R.layout.activity_introduction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.btn_sign_in).setOnClickListener {
            startActivity(Intent(this, OTPLoginActivity::class.java))
        }
        findViewById<Button>(R.id.btn_join).setOnClickListener {
            startActivity(Intent(this, JoinMeetingActivity::class.java))
        }
        findViewById<Button>(R.id.btn_settings).setOnClickListener {
            startActivity(Intent(this, PreLoginSettingsActivity::class.java))
        }
    }
}
