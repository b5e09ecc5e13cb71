/*
 * Checks, in a fresh process, that the Application named in the manifest starts and finishes
 * onCreate. It also checks that the launcher intent leads to the splash, which shows a
 * force-logout message passed as an extra.
 */
package org.galsavik.meet;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.introduction.views.SplashActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends NewProcessTest {
    @Test
    public void launcherStartsOnTheApplicationFromTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MainApplication);
        // The static instance is the very object Robolectric created, so it was set during
        // creation.
        assertSame(context, MainApplication.instance);
        // frida-check is loaded: its native answer comes back (nothing listens on its port here).
        assertFalse(MainApplication.instance.isFridaServerListening());
        // onCreate ran whole: the push token was kept and the application listens on the event bus.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty string is the default here, so an empty value would mean no token was kept.
        assertFalse(UserPreferences.sharedPreferences.getString("fcm_token", "").isEmpty());
        assertTrue(EventBus.getDefault().isRegistered(context));

        // The manifest's launcher entry must resolve to the splash.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // This is the same extra name the force-logout event uses to carry its message.
        launch.putExtra("force_logout_message", "Signed in on another device");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals("Signed in on another device",
                ((TextView) splash.findViewById(R.id.forceLogoutMessage)).getText().toString());
    }
}
