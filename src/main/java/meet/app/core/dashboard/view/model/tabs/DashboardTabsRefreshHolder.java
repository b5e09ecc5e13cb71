/*
 * One app-wide LiveData for the dashboard's tabs. A tab that starts observing later still receives
 * the latest value set.
 */
package meet.app.core.dashboard.view.model.tabs;

import androidx.lifecycle.MutableLiveData;

/** Tells the dashboard's tabs that the user's name or photo changed. */
public class DashboardTabsRefreshHolder {
    private static final DashboardTabsRefreshHolder INSTANCE = new DashboardTabsRefreshHolder();
    public final MutableLiveData<Boolean> thumbnailMutableLiveData = new MutableLiveData<>();

    public static DashboardTabsRefreshHolder getInstance() {
        return INSTANCE;
    }
}
