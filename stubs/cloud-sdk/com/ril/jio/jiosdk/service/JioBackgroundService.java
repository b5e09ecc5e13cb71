package com.ril.jio.jiosdk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.ril.jio.jiosdk.system.IBaseUploadListener;
import com.ril.jio.jiosdk.system.JioFile;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. It takes the
 * actions the app sends in the extra JIOSERVICE_ACTION: init, add an upload listener, cancel all
 * downloads (there are none in progress), and upload a file (extra JIOSERVICE_UPLOAD_FILE, its
 * path; JIOSERVICE_UPLOAD_FOLDER, the conversation it is shared in). An upload copies the file
 * into the storage (the app's files directory, "cloud-storage", under a new object key) and tells
 * each upload listener: started, progress, then complete with the stored file, or failed.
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
        } else if ("JIOSERVICE_UPLOAD_FILE".equals(action)) {
            upload(new File(intent.getStringExtra("JIOSERVICE_UPLOAD_FILE")), intent.getStringExtra("JIOSERVICE_UPLOAD_FOLDER"));
        }
        return START_NOT_STICKY;
    }

    private void upload(File source, String folder) {
        String requestId = UUID.randomUUID().toString();
        String mimeType = URLConnection.guessContentTypeFromName(source.getName());
        JioFile file = new JioFile();
        file.f = source.getName();
        file.p = UUID.randomUUID().toString();
        file.v = source.length();
        for (IBaseUploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.U(requestId, folder, file, null, mimeType);
        }
        File stored = new File(new File(getFilesDir(), "cloud-storage"), file.p);
        try {
            stored.getParentFile().mkdirs();
            Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String link = Uri.fromFile(stored).toString();
            file.c0 = link;
            file.f0 = link;
            file.d0 = mimeType != null && mimeType.startsWith("image/") ? link : "";
            file.e0 = mimeType != null && (mimeType.startsWith("video/") || mimeType.startsWith("audio/")) ? link : "";
            for (IBaseUploadListener listener : new ArrayList<>(uploadListeners)) {
                listener.S(requestId, folder, file.v, file.v, null, null, this);
                listener.O(requestId, folder, file, null, mimeType);
            }
        } catch (IOException e) {
            for (IBaseUploadListener listener : new ArrayList<>(uploadListeners)) {
                listener.Q(requestId, folder, file, new a0.h.a.a.x.a(e.getMessage()), null, this);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
