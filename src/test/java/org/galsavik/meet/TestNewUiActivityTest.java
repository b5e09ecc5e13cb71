/*
 * Opens TestNewUiActivity and checks two things: the chat item of its bottom navigation carries a
 * visible badge showing 99, and the buttonShowDatePicker button adds a MaterialTimePicker under
 * the tag "MaterialTimePicker".
 */
package org.galsavik.meet;

import android.os.Looper;

import com.galsavik.rilconferences.R;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.timepicker.MaterialTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestNewUiActivityTest extends NewProcessTest {
    @Test
    public void chatBadgeShows99AndTheButtonOpensTheTimePicker() {
        TestNewUiActivity activity = Robolectric.buildActivity(TestNewUiActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        BadgeDrawable badge = navigation.getBadge(R.id.chat);
        assertTrue(badge.isVisible());
        assertEquals(99, badge.getNumber());

        activity.findViewById(R.id.buttonShowDatePicker).performClick();
        // The picker fragment is added through the main looper, so the looper is idled before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MaterialTimePicker") instanceof MaterialTimePicker);
    }
}
