/*
 * Keeps screen sharing running as a service. On creation it posts an ongoing "share in progress"
 * notification, promoted to a foreground notification on O and above and typed as media projection
 * on Q and above; on destruction it cancels that notification by the same id. Activities start the
 * service through setNotificationVisible, and its hide action makes onStartCommand stop the
 * service; removing the app's task also stops it. Bound clients get a LocalBinder. A configuration
 * change while a share session has started queues a pause task, recomputes the session's source
 * metrics, then queues a resume task.
 */
package org.galsavik.meet.conference.share;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.galsavik.rilconferences.R;

import meeting.app.core.common.utils.NotificationBuilder;
import meeting.app.core.conference.share.ScreenShare;
import meeting.app.core.conference.share.session.PauseCaptureTask;
import meeting.app.core.conference.share.session.ResumeCaptureTask;
import meeting.app.core.conference.share.session.ShareSession;
import meeting.app.core.conference.share.utils.ShareSourceMetrics;

public class ShareService extends Service {
    //initialise notification-id
    private static final int BASE_ID = 125123;
    
    public static final int DEFAULT_FLAG = 0;

    /**
     * Never assigned inside this class; while it is null or its session has not started,
     * onConfigurationChanged leaves capture alone.
     */
    public ScreenShare shareSession;
    // Binder given to clients
    public final IBinder binder = new LocalBinder();

    //    [region] lifecycle
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Any action other than hide, including the show action, only keeps the service running,
     * because the notification was already posted in onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The hide action stops the service, and onDestroy then clears the notification.
        // Returning START_NOT_STICKY means the system does not recreate the service after killing
        // it.
        if (intent != null && "share.hide.notification.action".equals(intent.getAction())) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Stopping here leads to onDestroy, which cancels the notification, so it does not outlive the
     * removed task.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change such as a rotation can alter the source's metrics, so they are recomputed only
        // for a started session; otherwise nothing is queued.
        if (shareSession != null && shareSession.started) {
            // Queue tasks around refreshing the session's source info
            final ShareSession session = shareSession.session;
            session.pendingTasks.add(new PauseCaptureTask(session));
            session.sourceInfo = ShareSourceMetrics.create(session.source);
            session.pendingTasks.add(new ResumeCaptureTask(session));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //1) android version Q and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, a foreground service doing screen capture must declare the media
            // projection type when it goes foreground.
            startForeground(BASE_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
        //2) android version O and above, below Q
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(BASE_ID, buildNotification());
        }
        //3) android version below O
        else {
            // Below O there is no foreground promotion here; the notification is only posted,
            // under the same id that onDestroy cancels.
            final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(BASE_ID, buildNotification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels by BASE_ID, the id that every branch of onCreate used.
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(BASE_ID);
        }
    }

    //    [region] public methods
    public static void setNotificationVisible(Activity activity, boolean enabled) {
        // The hide action also starts the service if it is not running. onCreate then posts the
        // notification, and onStartCommand stops the service again.
        final Intent shareService = new Intent(activity, ShareService.class);
        shareService.setAction(enabled ? "share.show.notification.action" : "share.hide.notification.action");

        // From O on, startForegroundService is used, and the platform then expects the service to
        // call startForeground, which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // start foreground notification
            activity.startForegroundService(shareService);
        } else {
            activity.startService(shareService);
        }
    }

    /**
     * Shared by the two foreground paths and the plain notify path; the text and title come from
     * string resources.
     */
    public final Notification buildNotification() {
        final Resources resources = this.getResources();
        final String text = resources.getString(R.string.share_in_progress);
        final String title = resources.getString(R.string.app_name);
        return NotificationBuilder.build(this, text, title, true);
    }

    //    [region] inner classes
    public class LocalBinder extends Binder {
    }
}
