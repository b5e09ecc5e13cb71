/*
 * Starts the application by making sure ProcessLifecycleOwner runs, then creating the preferences,
 * data manager and contact manager and handing them to the MainApplication subclass.
 */
package app.code.main.platform.view.activity;

import android.app.Application;
import android.content.ContentProviderClient;

import app.code.main.contacts.data.manager.ContactManager;
import app.code.main.data.DataManager;
import app.main.core.common.utils.UserPreferences;

import org.galsavik.meet.base.view.activity.MainApplication;

/**
 * The application's base: it makes the objects that MainApplication's @Inject fields name and fills
 * them before MainApplication.onCreate uses them.
 */
public abstract class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // lifecycle-process's provider starts ProcessLifecycleOwner. A device creates it before the
        // application; a host that creates providers on first use (Robolectric) does it here.
        ContentProviderClient processLifecycle = getContentResolver()
                .acquireContentProviderClient(getPackageName() + ".lifecycle-process");
        // The client is only needed to start the provider, so it is closed at once; null means no
        // such provider was found.
        if (processLifecycle != null) {
            processLifecycle.close();
        }
        MainApplication app = (MainApplication) this;
        app.setPreferenceManager(new UserPreferences(this));
        app.setDataManager(new DataManager(this));
        // onCreate runs on the main thread, which ContactManager's constructor needs for its
        // LiveData observer.
        app.setContactManager(new ContactManager(this));
    }
}
