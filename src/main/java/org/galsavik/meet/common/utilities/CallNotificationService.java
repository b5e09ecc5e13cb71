/*
 * Announces an incoming call with an ongoing, full-screen, high-priority foreground notification
 * and rings and/or vibrates until something stops it. onStartCommand saves the call payload to
 * preferences, builds the notification, starts a stop timer and then chooses ringing or vibration
 * from the device ringer mode. The ringtone, ring timer and vibrator are fields shared by three
 * paths: onStartCommand sets them, and both the volume receiver and onDestroy stop and clear them.
 * onCreate registers the volume receiver before any start command, and onDestroy unregisters it.
 */
package org.galsavik.meet.common.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.galsavik.rilconferences.R;

import app.core.modules.common.utils.AudioFocusListener;
import app.core.modules.common.utils.StopCallTimer;
import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.ErrorLogger;
import app.main.core.common.utils.UserPreferences;
import app.main.core.network.AnalyticsTracker;

import org.galsavik.meet.base.view.activity.MainApplication;

public class CallNotificationService extends Service {
    /**
     * Raw payload from the latest start intent; it is saved to preferences and used to build the
     * tap intent and the caller name.
     */
    public String callPayload;
    public UserPreferences prefs;
    public Ringtone ringtone;
    public Vibrator vibrator;
    public CountDownTimer ringTimer;
    public CountDownTimer stopTimer;
    public AudioFocusRequest audioFocusRequest;
    /**
     * One listener instance is used both to request and to abandon focus, because the legacy
     * abandonAudioFocus call matches the request by listener.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
    public final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                int newVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                int oldVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
                // Only a volume decrease silences the call. Both extras default to 0, so a
                // broadcast without them changes nothing. The notification and stop timer stay in
                // place.
                if (newVolume < oldVolume)
                    try {
                        if (ringtone != null && ringtone.isPlaying()) {
                            ringtone.stop();
                            ringtone = null;
                        }

                        if (ringTimer != null) {
                            ringTimer.cancel();
                            ringTimer = null;
                        }

                        if (vibrator != null) {
                            vibrator.cancel();
                            vibrator = null;
                        }
                    } catch (Exception e) {
                        AppLogger.log("CallNotificationService", "setRingTimerHandler: exception");
                        ErrorLogger.log(e);
                    }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so prefs is always set before it is used
        // there.
        prefs = new UserPreferences(getApplicationContext());

        // Register the volume receiver to listen for volume changes
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can redeliver a null intent when it restarts a sticky service. In that case
        // nothing is shown and the service asks not to be restarted again.
        if (intent == null) {
            return START_NOT_STICKY;
        } else {
            MainApplication.instance.isVisible = true;
            try {
                callPayload = intent.getStringExtra("call_payload");
                prefs.setCallPayload(callPayload);

                // Any failure in reading the payload, saving it or tracking is swallowed, so the
                // notification is still shown.
                AnalyticsTracker.getInstance()
                        .trackCall(prefs, null);
            } catch (Exception e) {
            }

            // The sender's key; without it the value defaults to 1.
            int userLength = intent.getIntExtra("userLength", 1);

            Intent notificationIntent = null;
            Context context = getApplicationContext();

            notificationIntent = HelperUtility.getIncomingCallIntent(callPayload, context);
            String callerName = "";

            callerName = HelperUtility.getCallerName(callPayload, context, userLength);
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // When the screen is off, ACQUIRE_CAUSES_WAKEUP turns it on. The 42000 ms timeout
            // releases the lock by itself after the same span the stop timer uses.
            if (!pm.isInteractive()) {
                PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(POWER_SERVICE)).
                        newWakeLock((PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP), "JioMeet:NotificationLock");
                wakeLock.acquire(42000);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26. Creating a channel that already exists
            // does not change its sound or importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel =
                        new NotificationChannel("JioMeet notification channel", "JioMeet Alert",
                                NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(context.getResources().getString(R.string.video_calling_app));
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                notificationManager.createNotificationChannel(channel);
            }

            // Request code 0 together with FLAG_UPDATE_CURRENT makes each call replace the extras
            // of the same pending intent. FLAG_IMMUTABLE keeps it unmodifiable by the receiver.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The title falls back to a fixed label when the name is empty or is the literal text
            // "null", which is what string concatenation produces from a null name.
            Notification notification = new NotificationCompat.Builder(context, "JioMeet notification channel")
                    .setSmallIcon(R.drawable.ic_notification_small_icon)
                    .setContentTitle(TextUtils.isEmpty(callerName) || callerName.equalsIgnoreCase("null") ? "JioMeet User" : callerName.equals("") ? "JioMeet User" : callerName)
                    .setContentText(context.getResources().getString(R.string.incoming_video_call))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().
                            getString(R.string.incoming_video_call)))
                    .setDefaults(0)
                    .setOngoing(true)
                    .setFullScreenIntent(pendingIntent, true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setAutoCancel(true)
                    .build();
            // Reusing id 101 makes a second call replace the earlier notification instead of
            // adding another one.
            startForeground(101, notification);
            // Runs 42000 ms with 1000 ms ticks; a later call cancels the earlier one's, and
            // onDestroy cancels it.
            if (stopTimer != null)
                stopTimer.cancel();
            stopTimer = new StopCallTimer(this, 42000, 1000).start();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // If the system has no default notification sound, the bundled call_receive resource
            // is used. An earlier call's ringtone stops first.
            if (ringtone != null)
                ringtone.stop();
            ringtone = RingtoneManager.getRingtone(this, uri == null ?
                    Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_receive) :
                    uri);
            // The vibrator is looked up on every call, even when ringing is later skipped, because
            // the receiver and onDestroy cancel whatever is stored here.
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (ringtone != null) {
                // From API 28 the ringtone loops by itself. On older versions the ring timer
                // replays it every time it stops.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    ringtone.setLooping(true);
                else
                    startRingTimer();
                AppLogger.log("CallNotificationService", "checkDeviceMode: inside");

                AudioManager audioManager = null;
                // The timing is wait 0 ms, vibrate 400 ms, pause 800 ms, vibrate 400 ms. A repeat
                // index of 0 loops the whole pattern until cancel is called.
                long[] pattern = {0, 400, 800, 400};
                audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                // Silent and vibrate modes only vibrate. Normal mode vibrates and plays the
                // ringtone only once focus is granted. Any other mode value falls through and does
                // neither.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        AppLogger.log("CallNotificationService", "Silent mode");
                        if (vibrator == null) {
                            // Returns 1, the value of START_STICKY, and skips the rest when there
                            // is no vibrator service.
                            return 1;
                        }
                        vibrator.vibrate(pattern, 0);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        AppLogger.log("CallNotificationService", "Vibrate mode");
                        if (vibrator == null) {
                            return 1;
                        }
                        vibrator.vibrate(pattern, 0);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        AppLogger.log("CallNotificationService", "Normal mode");
                        if (vibrator != null) {
                            vibrator.vibrate(pattern, 0);
                        }
                        try {
                            AudioAttributes audioAttributes = null;
                            audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Because delayed gain is accepted, requestAudioFocus can return
                                // AUDIOFOCUS_REQUEST_DELAYED. That is not GRANTED, so it takes the
                                // branch that stops ringing.
                                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).
                                        setAudioAttributes(audioAttributes)
                                        .setAcceptsDelayedFocusGain(true)
                                        .setOnAudioFocusChangeListener(audioFocusListener).build();
                            }
                            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            int result = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                result = audioManager.requestAudioFocus(audioFocusRequest);
                                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                    if (ringtone != null) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                            ringtone.setLooping(true);
                                        else
                                            startRingTimer();
                                        ringtone.play();
                                    }
                                } else {
                                    // When focus is refused, only the sound stops. Vibration that
                                    // has already started keeps going.
                                    if (ringtone != null && ringtone.isPlaying()) {
                                        ringtone.stop();
                                        ringtone = null;
                                    }
                                    if (ringTimer != null)
                                        ringTimer.cancel();
                                    ringTimer = null;
                                }
                            } else {
                                // Before API 26 the legacy request is used: STREAM_MUSIC with the
                                // shared listener. audioFocusRequest stays null in that case, so
                                // onDestroy abandons focus by listener.
                                result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                                        AudioManager.AUDIOFOCUS_GAIN);
                                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                    if (ringtone != null) {
                                        startRingTimer();
                                        ringtone.play();
                                    }
                                } else {
                                    if (ringtone != null && ringtone.isPlaying()) {
                                        ringtone.stop();
                                        ringtone = null;
                                    }
                                    if (ringTimer != null)
                                        ringTimer.cancel();
                                    ringTimer = null;
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.e("CallNotificationService", "playringtone: exception");
                            e.printStackTrace();
                        }
                        break;
                }
            }
            return START_STICKY;
        }
    }

    /**
     * Cancels any earlier timer, then checks every 3000 ms across 42000 ms, which is about 14
     * ticks. On each tick, a ringtone that has stopped is played again, so a non-looping sound
     * restarts within 3 seconds.
     */
    public final void startRingTimer() {
        if (ringTimer != null)
            ringTimer.cancel();
        ringTimer = new CountDownTimer(42000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (ringtone != null && !ringtone.isPlaying()) {
                    // Before API 28 this calls startRingTimer again, which cancels the current
                    // timer and starts a new 42000 ms one. Each replay therefore resets the
                    // window.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        ringtone.setLooping(true);
                    else
                        startRingTimer();
                    ringtone.play();
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws, so the two must stay matched.
        unregisterReceiver(volumeReceiver);
        if (stopTimer != null) {
            stopTimer.cancel();
            AppLogger.log("CallNotificationService", "CallNotificationService");
        }

        // Releases ringing, the ring timer, vibration and audio focus together. A failure is
        // logged instead of thrown, so teardown can finish.
        try {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
                ringtone = null;
            }

            if (ringTimer != null) {
                ringTimer.cancel();
                ringTimer = null;
            }

            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }

            // The focus the normal ringer mode asked for (a request object from API 26).
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioFocusRequest != null)
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            else
                audioManager.abandonAudioFocus(audioFocusListener);
        } catch (Exception e) {
            AppLogger.log("CallNotificationService", "setRingTimerHandler: exception");
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
