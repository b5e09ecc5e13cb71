package org.galsavik.meet;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galsavik.rilconferences.R;

import org.galsavik.meet.base.view.activity.MainApplication;
import org.galsavik.meet.introduction.views.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends NewProcessTest {
    @Test
    public void launcherStartsOnTheApplicationFromTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MainApplication);
        assertSame(context, MainApplication.instance);
        // frida-check is loaded: its native answer comes back (nothing listens on its port here).
        assertFalse(MainApplication.instance.isFridaServerListening());

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        launch.putExtra("force_logout_message", "Signed in on another device");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals("Signed in on another device",
                ((TextView) splash.findViewById(R.id.forceLogoutMessage)).getText().toString());
    }
}
