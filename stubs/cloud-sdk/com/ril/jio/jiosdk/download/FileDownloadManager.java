package com.ril.jio.jiosdk.download;

import android.os.Parcelable;

import a0.h.a.a.u.f;

/**
 * Stand-in for the cloud-storage SDK's download manager (not available): only the listener type
 * the app implements, with the SDK's obfuscated callback names.
 */
public class FileDownloadManager {
    public interface DownloadFileListener extends Parcelable {
        void l(f item);

        void g(int progress);

        void v(f item);
    }
}
