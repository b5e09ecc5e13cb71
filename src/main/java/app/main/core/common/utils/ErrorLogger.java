/*
 * One static method that writes a throwable at error level under a fixed tag.
 */
package app.main.core.common.utils;

import android.util.Log;

/**
 * Logs a caught exception with its stack trace, so that a failure that the app goes on from is
 * still seen.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void log(Throwable throwable) {
        // A throwable without a message is logged as "null", and passing the throwable also prints
        // its stack trace. The throwable itself must not be null.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
