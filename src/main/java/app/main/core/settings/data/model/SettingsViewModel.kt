/*
 * Holds the changed settings in LiveData so they outlive configuration changes; observers see only
 * the latest value.
 */
package app.main.core.settings.data.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The user's changed settings (a JSONObject each), which the home screen sends to the backend. */
class SettingsViewModel : ViewModel() {
    val settingsLiveData: MutableLiveData<Any?>? = MutableLiveData()
}
