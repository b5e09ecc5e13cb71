/*
 * Stand-in for Firebase Performance Monitoring's OkHttp wrapper (not served here): it hands the
 * call on to OkHttp unmeasured, so nothing is reported and no traffic leaves the machine.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Firebase's enqueue gives OkHttp a wrapping callback that records the request's timing and
 * response before calling the one passed in. Here OkHttp receives the caller's callback itself.
 */
public class FirebasePerfOkHttpClient {
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
