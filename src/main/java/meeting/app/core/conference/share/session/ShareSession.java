/*
 * All fields are public and unsynchronized. pendingTasks is a plain ArrayList, so tasks must be
 * added and drained on one thread. sourceInfo is a copy and stays stale until measured again.
 */
package meeting.app.core.conference.share.session;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen-share session: what is shared (the source's display), its size as last measured, and
 * the tasks queued for the capture loop.
 */
public class ShareSession {
    public final List<Runnable> pendingTasks = new ArrayList<>();
    public Context source;
    public DisplayMetrics sourceInfo;
    public boolean paused;
}
