package com.ril.jio.jiosdk.system;

import android.content.Context;
import android.os.Parcelable;

import com.ril.jio.jiosdk.util.BatteryInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls. The SDK's
 * upload callbacks, under the SDK's own names.
 */
public abstract class IBaseUploadListener implements Parcelable {
    public abstract void H();

    public abstract void I(BatteryInfo batteryInfo);

    public abstract void K();

    public abstract void L();

    public abstract void M(boolean b);

    public abstract void N(String requestId, String folder, JioFile jioFile, String s2, String s3, Context context);

    public abstract void O(String requestId, String folder, JioFile jioFile, String s2, String mimeType);

    public abstract void P(String requestId, String folder, JioFile jioFile, JSONObject jsonObject, String mimeType, String s3, boolean b, Context context);

    public abstract void Q(String requestId, String folder, JioFile jioFile, a0.h.a.a.x.a error, String s3, Context context);

    public abstract void R(String requestId, String folder, JioFile jioFile, String mimetype, String s4, Context context);

    public abstract void S(String requestId, String folder, Long transferred, Long total, String retry, String info, Context context);

    public abstract void T(List<ISdkEventInterface.a> list, List<JioFile> list1);

    public abstract void U(String requestId, String folder, JioFile jioFile, String s3, String mimetype);

    public abstract void V(String requestId, String folder, JioFile jioFile, String s3, String mimetype, Context context);

    public abstract void W(String requestId, String folder, String s2, String mimetype, Context context);
}
