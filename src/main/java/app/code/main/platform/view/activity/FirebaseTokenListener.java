/*
 * Handles the result of a push token request: a failure is logged with its exception, and a
 * success stores the token in the shared preferences.
 */
package app.code.main.platform.view.activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.main.core.common.utils.AppLogger;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.base.view.activity.MainApplication;

/**
 * Saves the push token that Firebase hands the app at start (preference "fcm_token").
 */
public class FirebaseTokenListener implements OnCompleteListener<String> {
    private final MainApplication app;

    public FirebaseTokenListener(MainApplication app) {
        this.app = app;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        // The check comes first because getResult throws on a failed Task instead of returning a
        // value.
        if (!task.isSuccessful()) {
            AppLogger.e("FirebaseTokenListener", "token fetch failed: " + task.getException());
            return;
        }
        // apply writes asynchronously, and the static editor must already be set.
        UserPreferences.editor.putString("fcm_token", task.getResult()).apply();
    }
}
