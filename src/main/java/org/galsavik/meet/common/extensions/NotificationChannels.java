/*
 * Static wrappers around Android notification-channel, picture-in-picture, keyguard and audio
 * APIs, each making a single platform call. The channel factories fix an id, visible name and
 * importance, and the setters then adjust sound, vibration, lights or description on the same
 * channel object. Those settings take effect only if they are applied before the channel is
 * registered with NotificationManager, because the system ignores most later changes.
 */
package org.galsavik.meet.common.extensions;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.graphics.Color;
import android.media.AudioTrack;

import org.galsavik.meet.conference.ConferenceActivity;

public abstract class NotificationChannels {
    /**
     * High importance lets notifications on this channel make sound and show as heads-up.
     */
    public static NotificationChannel createAppChannel() {
        // createAppNamedChannel uses the same channel id.
        return new NotificationChannel("JioMeet notification channel", "ConfApp Alert", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Returns a new builder with no parameters set yet.
     */
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    /**
     * With a null callback, the caller is not told whether the dismissal succeeded or was
     * cancelled.
     */
    public static void dismissKeyguard(KeyguardManager keyguardManager, Activity activity) {
        keyguardManager.requestDismissKeyguard(activity, null);
    }

    public static void disableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }

    /**
     * Asks the audio system for its low-latency path and returns the same builder for chaining.
     */
    public static AudioTrack.Builder setHighPerformanceMode(AudioTrack.Builder builder) {
        return builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
    }

    /**
     * The id is fixed and only the visible name varies, so repeated calls describe the same
     * channel.
     */
    public static NotificationChannel createJobProgressChannel(String name) {
        return new NotificationChannel("Job progress", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setBlueLightColor(NotificationChannel notificationChannel) {
        notificationChannel.setLightColor(Color.BLUE);
    }

    public static void emptyAction() {
    }

    public static void setDownloadWorkerDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("Download Worker channel");
    }

    public static void enableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(true);
    }

    public static void enterPictureInPicture(ConferenceActivity jioConferenceActivity, PictureInPictureParams pictureInPictureParams) {
        jioConferenceActivity.enterPictureInPictureMode(pictureInPictureParams);
    }

    /**
     * Returns null when no channel with this id has been created yet.
     */
    public static NotificationChannel getFcmFallbackChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createFcmFallbackChannel(String name) {
        // The id matches the one getFcmFallbackChannel looks up.
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void enableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void disableSound(NotificationChannel notificationChannel) {
        // A null sound URI together with null audio attributes makes the channel silent.
        notificationChannel.setSound(null, null);
    }

    /**
     * Only the id varies here; the name and high importance match createAppChannel.
     */
    public static NotificationChannel createAlertChannel(String channelId) {
        return new NotificationChannel(channelId, "ConfApp Alert", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Shares createAppChannel's id, so registering both leaves one channel, and registering again
     * updates its name.
     */
    public static NotificationChannel createAppNamedChannel(String name) {
        return new NotificationChannel("JioMeet notification channel", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createDownloadWorkerChannel(String channelId) {
        // Here the channel id is given, whereas createJobProgressChannel is given the visible name.
        return new NotificationChannel(channelId, "Download Worker", NotificationManager.IMPORTANCE_HIGH);
    }
}
