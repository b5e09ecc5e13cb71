/*
 * Keeps the application context of whatever context is passed in, so the manager never holds an
 * activity.
 */
package app.code.main.data;

import android.content.Context;

/**
 * The app's data manager, made once by the application and handed to the network utility.
 */
public class DataManager {
    private final Context context;

    public DataManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
