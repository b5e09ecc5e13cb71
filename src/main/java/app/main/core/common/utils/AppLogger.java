/*
 * Thin static wrappers over android.util.Log: log writes at debug level and e at error level,
 * under the caller's tag.
 */
package app.main.core.common.utils;

import android.util.Log;

/**
 * The app's log: one place for the tags and messages the screens write.
 */
public class AppLogger {
    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
