package com.ril.jio.jiosdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ril.jio.jiosdk.system.IBaseUploadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. It takes the
 * actions the app sends in the extra JIOSERVICE_ACTION: init, add an upload listener, cancel all
 * downloads (there are none in progress).
 */
public class JioBackgroundService extends Service {
    public static final List<IBaseUploadListener> uploadListeners = new ArrayList<>();
    public static boolean initialized;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getStringExtra("JIOSERVICE_ACTION");
        if ("JIOSERVICE_INIT".equals(action)) {
            initialized = true;
        } else if ("JIOSERVICE_ADD_UPLOAD_LISTENER".equals(action)) {
            IBaseUploadListener listener = intent.getParcelableExtra("JIOSERVICE_ADD_UPLOAD_LISTENER");
            if (listener != null) {
                uploadListeners.add(listener);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
