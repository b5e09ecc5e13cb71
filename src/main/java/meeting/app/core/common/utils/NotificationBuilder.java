/*
 * Each build first makes sure the channel exists. It then returns a low-importance notification on
 * that channel with the launcher icon; posting it is left to the caller.
 */
package meeting.app.core.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galsavik.rilconferences.R;

/** The app's ongoing notifications, on the channel "ongoing" (made when needed). */
public class NotificationBuilder {
    public static final String CHANNEL_ID = "ongoing";

    public static Notification build(Context context, String text, String title, boolean ongoing) {
        // Channels exist only from API level 26. Creating an existing channel again keeps its
        // importance, so repeating this on each build changes at most its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(text).setOngoing(ongoing).build();
    }
}
