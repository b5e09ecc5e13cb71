/*
 * A download listener whose three callbacks all have empty bodies, so progress and item events
 * that reach it have no effect. It also writes nothing when parceled and reports no file
 * descriptors.
 */
package org.galsavik.meet.jiocloud.ui;

import a0.h.a.a.u.f;

import android.os.Parcel;

import com.ril.jio.jiosdk.download.FileDownloadManager;

public final class DownloadListener implements FileDownloadManager.DownloadFileListener {
    @Override // com.ril.jio.jiosdk.download.FileDownloadManager.DownloadFileListener
    public void l(f item) {
    }

    @Override // com.ril.jio.jiosdk.download.FileDownloadManager.DownloadFileListener
    public void g(int progress) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override // com.ril.jio.jiosdk.download.FileDownloadManager.DownloadFileListener
    public void v(f item) {
    }

    /**
     * The parcel stays empty, so no state is carried across.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
