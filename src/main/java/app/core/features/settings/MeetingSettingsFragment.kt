package app.core.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import app.main.core.common.utils.UserPreferences
import com.galsavik.rilconferences.R

/**
 * How the user joins meetings: with audio connected and with video on. The join screen starts
 * from these.
 */
class MeetingSettingsFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_meeting_settings, container, false)
        val preferences = UserPreferences(requireContext())
        val audio = view.findViewById<SwitchCompat>(R.id.connect_audio)
        audio.isChecked = preferences.isAudioEnabled
        audio.setOnCheckedChangeListener { _, checked -> preferences.setAudioEnabled(checked) }
        val video = view.findViewById<SwitchCompat>(R.id.turn_on_video)
        video.isChecked = preferences.isVideoEnabled
        video.setOnCheckedChangeListener { _, checked -> preferences.setVideoEnabled(checked) }
        return view
    }
}
