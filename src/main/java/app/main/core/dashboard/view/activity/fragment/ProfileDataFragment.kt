/*
 * Shows one profile field's stored value in an edit box and saves it on tap. The value is sent to
 * the backend first. Only when that call succeeds is it written to the same "profile_<title>" key
 * that ProfileObserver fills, and the screen is left. On failure the screen stays open with the
 * typed text and shows the error.
 */
package app.main.core.dashboard.view.activity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.main.core.common.ui.MessageUtils
import app.main.core.common.utils.UserPreferences
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import kotlinx.coroutines.launch

/**
 * Edits one profile field (argument "title": "Department", "Job Title" or "Location"); the value is
 * sent to the backend and kept (setting "profile_<title>").
 */
class ProfileDataFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile_data, container, false)
        // The "title" argument is required; without it the !! throws.
        val title = requireArguments().getString("title")!!
        val key = "profile_$title"
        val value = view.findViewById<EditText>(R.id.profile_value)
        view.findViewById<TextView>(R.id.profile_field).text = title
        value.setText(UserPreferences.sharedPreferences.getString(key, ""))
        view.findViewById<View>(R.id.profile_save).setOnClickListener {
            // The text is trimmed before sending, so "  Sales " is stored as "Sales".
            val text = value.text.toString().trim()
            // The fragment's lifecycle scope cancels the save if the fragment is destroyed.
            lifecycleScope.launch {
                try {
                    // The title itself is the key in the request body.
                    NetworkUtility.getInstance(requireContext()).apiService.updateProfileDetails(mapOf(title to text))
                    // commit writes synchronously, so the value is on disk before the screen
                    // closes.
                    UserPreferences.editor.putString(key, text).commit()
                    requireActivity().onBackPressed()
                } catch (e: Exception) {
                    MessageUtils.showToast(requireContext(), NetworkUtility.getErrorMessage(e))
                }
            }
        }
        return view
    }
}
