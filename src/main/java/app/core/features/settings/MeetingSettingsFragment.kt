/*
 * Shows two switches preloaded from UserPreferences. Each flip first writes its own preference,
 * then pushes both current values as one JSON object into the SettingsViewModel. The view model
 * comes from the activity's provider, so whatever observes settingsLiveData at activity level sees
 * the change. Writing the preference before calling push means the JSON always carries the new
 * value.
 */
package app.core.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.main.core.common.utils.UserPreferences
import app.main.core.settings.data.model.SettingsViewModel
import com.galsavik.rilconferences.R
import org.json.JSONObject

/**
 * How the user joins meetings: with audio connected and with video on. The join screen starts
 * from these.
 */
class MeetingSettingsFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_meeting_settings, container, false)
        val preferences = UserPreferences(requireContext())
        val audio = view.findViewById<SwitchCompat>(R.id.connect_audio)
        // The checked state is set before the listener is attached, so loading the stored value
        // neither writes nor pushes anything.
        audio.isChecked = preferences.isAudioEnabled
        audio.setOnCheckedChangeListener { _, checked -> preferences.setAudioEnabled(checked); push(preferences) }
        val video = view.findViewById<SwitchCompat>(R.id.turn_on_video)
        video.isChecked = preferences.isVideoEnabled
        video.setOnCheckedChangeListener { _, checked -> preferences.setVideoEnabled(checked); push(preferences) }
        return view
    }

    /** Hands the changed settings to the screen, which sends them to the backend when signed in. */
    private fun push(preferences: UserPreferences) {
        // settingsLiveData may be null; then the safe call skips the assignment and only the
        // preferences hold the change.
        ViewModelProvider(requireActivity()).get(SettingsViewModel::class.java).settingsLiveData?.value =
            JSONObject().put("audioEnabled", preferences.isAudioEnabled).put("videoEnabled", preferences.isVideoEnabled)
    }
}
