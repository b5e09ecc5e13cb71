/*
 * Stops the service's ringtone when audio focus is lost.
 */
package app.core.modules.common.utils;

import android.media.AudioManager;

import org.galsavik.meet.common.utilities.CallNotificationService;

/** Losing audio focus silences the ringing. */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private final CallNotificationService service;

    public AudioFocusListener(CallNotificationService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // All focus-loss codes (permanent, transient and transient with ducking) are negative, so
        // any loss stops the ring and gains are ignored.
        if (focusChange < 0 && service.ringtone != null) {
            service.ringtone.stop();
        }
    }
}
