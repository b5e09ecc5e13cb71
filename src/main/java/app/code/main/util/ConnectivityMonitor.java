/*
 * Reports network availability changes to the observer of each register call through a
 * default-network callback, and gives out a lazily made shared instance.
 */
package app.code.main.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.lifecycle.Observer;

/**
 * Tells its observer whether the device has a network, each time that changes.
 */
public class ConnectivityMonitor {
    public static ConnectivityMonitor instance;
    public static boolean isRegistered;

    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }
        return instance;
    }

    public void register(Context context, Observer<Boolean> observer) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs API level 24 and the ACCESS_NETWORK_STATE permission; callbacks arrive on a
        // ConnectivityManager thread, and each call adds another callback.
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                observer.onChanged(true);
            }

            @Override
            public void onLost(Network network) {
                observer.onChanged(false);
            }
        });
        // Set to true after any registration and never cleared here.
        isRegistered = true;
    }
}
