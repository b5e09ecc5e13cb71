package app.code.main.platform.view.activity;

import android.app.Application;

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
        MainApplication app = (MainApplication) this;
        app.setPreferenceManager(new UserPreferences(this));
        app.setDataManager(new DataManager(this));
        app.setContactManager(new ContactManager(this));
    }
}
