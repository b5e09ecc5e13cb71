/*
 * Relays upload callbacks from the SDK's base upload listener to every listener in a shared list.
 * The start, progress, completion, failure and stop callbacks each walk the list in order and skip
 * null entries, while the remaining overrides do nothing. Both completion callbacks copy the same
 * seven fields of the uploaded file into a string map for listeners. Parceling carries no state,
 * so a helper rebuilt from a Parcel starts with no listeners.
 */
package org.galsavik.meet.jiocloud.helper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.common.upload.UploadListener;

import com.ril.jio.jiosdk.system.IBaseUploadListener;
import com.ril.jio.jiosdk.system.ISdkEventInterface;
import com.ril.jio.jiosdk.system.JioFile;
import com.ril.jio.jiosdk.util.BatteryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UploadSyncHelper extends IBaseUploadListener {

    /**
     * Callers add listeners to this list directly. A callback that adds or removes a listener
     * while a loop below is walking the list makes the for-each iterator throw
     * ConcurrentModificationException.
     */
    public final ArrayList<UploadListener> listeners = new ArrayList<>();

    /**
     * H is left empty, as are I, M, N, T, V and W, so listeners hear nothing from these callbacks.
     */
    @Override
    public void H() {


    }

    @Override
    public void I(BatteryInfo batteryInfo) {

    }

    /**
     * K and L both report a stop in the same way, so listeners cannot tell which one fired.
     */
    @Override
    public void K() {
        for (UploadListener listener : listeners) {
            if (null != listener) {
                listener.onUploadStopped();
            }
        }

    }

    @Override
    public void L() {
        for (UploadListener listener : listeners) {
            if (null != listener) {
                listener.onUploadStopped();
            }
        }

    }

    @Override
    public void M(boolean b) {

    }

    @Override
    public void N(String requestId, String folder, JioFile jioFile, String s2, String s3, Context context) {

    }

    @Override
    public void O(String requestId, String folder, JioFile jioFile, String s2, String mimeType) {
        // jioFile and its v field must be non-null, because fields are read from jioFile and
        // toString is called on v directly.
        HashMap<String, String> status = new HashMap<>();
        status.put("jiomeet_share_url", jioFile.c0);
        status.put("jiomeet_document_url", jioFile.f0);
        status.put("jiomeet_image_transcoded_url", jioFile.d0);
        status.put("jiomeet_media_playback_url", jioFile.e0);
        status.put("file_size", jioFile.v.toString());
        status.put("FILE_NAME", jioFile.f);
        status.put("objectKey", jioFile.p);
        // A single map instance goes to every listener, so a change made by one listener is seen
        // by the listeners after it.
        for (UploadListener listener : listeners) {
            if (null != listener) {
                listener.onUploadComplete(status);
            }
        }

    }

    @Override
    public void P(String requestId, String folder, JioFile jioFile, JSONObject jsonObject, String mimeType, String s3, boolean b, Context context) {
        // Builds the same seven-entry map as O, under the same keys.
        HashMap<String, String> status = new HashMap<>();
        status.put("jiomeet_share_url", jioFile.c0);
        status.put("jiomeet_document_url", jioFile.f0);
        status.put("jiomeet_image_transcoded_url", jioFile.d0);
        status.put("jiomeet_media_playback_url", jioFile.e0);
        status.put("file_size", jioFile.v.toString());
        status.put("FILE_NAME", jioFile.f);
        status.put("objectKey", jioFile.p);
        for (UploadListener listener : listeners) {
            if (null != listener) {
                listener.onUploadComplete(status);
            }
        }

    }

    @Override
    public void Q(String requestId, String folder, JioFile jioFile, a0.h.a.a.x.a error, String s3, Context context) {
        // Unlike R, this reports the failure to every non-null listener whatever the ids are.
        for (UploadListener listener : listeners) {
            if (null != listener) {
                listener.onUploadFailed();
            }
        }

    }

    /**
     * Listeners hear of this failure only when both requestId and folder are non-null. Otherwise
     * nothing is reported.
     */
    @Override
    public void R(String requestId, String folder, JioFile jioFile, String mimetype, String s4, Context context) {
        for (UploadListener listener : listeners) {
            // The id checks sit inside the loop, so the list is still walked when they fail, but
            // no listener is told.
            if (null != listener && null != requestId && null != folder) {
                listener.onUploadFailed();
            }
        }

    }

    @Override
    public void S(String requestId, String folder, Long transferred, Long total, String retry, String info, Context context) {
        for (UploadListener listener : listeners) {
            if (null != listener) {
                // transferred, total and retry are passed through unchanged, so null Longs reach
                // listeners as null.
                listener.onUploadProgress(transferred, total, retry);
            }
        }

    }

    @Override
    public void T(List<ISdkEventInterface.a> list, List<JioFile> list1) {

    }

    @Override
    public void U(String requestId, String folder, JioFile jioFile, String s3, String mimetype) {
        for (UploadListener listener : listeners) {
            if (null != listener) {
                // Each non-null listener is told of the start, in list order.
                listener.onUploadStarted();
            }
        }
    }

    @Override
    public void V(String requestId, String folder, JioFile jioFile, String s3, String mimetype, Context context) {

    }

    @Override
    public void W(String requestId, String folder, String s2, String mimetype, Context context) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    /**
     * Each instance rebuilt from a Parcel is a fresh helper with an empty listener list.
     */
    public static final Parcelable.Creator<UploadSyncHelper> CREATOR = new Parcelable.Creator<UploadSyncHelper>() {
        @Override
        public UploadSyncHelper createFromParcel(Parcel in) {
            return new UploadSyncHelper();
        }

        @Override
        public UploadSyncHelper[] newArray(int size) {
            return new UploadSyncHelper[size];
        }
    };
}
