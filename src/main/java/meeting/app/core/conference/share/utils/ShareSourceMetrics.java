/*
 * setTo copies every value into a fresh object, so the result stays fixed when the display later
 * rotates or resizes. Measure again to get new values.
 */
package meeting.app.core.conference.share.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Measures what a share source shows: its display's size and density now. */
public class ShareSourceMetrics {
    public static DisplayMetrics create(Context source) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setTo(source.getResources().getDisplayMetrics());
        return metrics;
    }
}
