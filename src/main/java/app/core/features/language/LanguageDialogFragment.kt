/*
 * Shows the language names as a single-choice list whose positions match the codes array, so the
 * chosen index picks the code to store.
 */
package app.core.features.language

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.code.main.locale.LocaleHelper
import app.main.core.common.utils.UserPreferences
import com.galsavik.rilconferences.R

/**
 * Picks the app's language; the choice is kept (setting "language") and the screen is shown again
 * in it.
 */
class LanguageDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val codes = resources.getStringArray(R.array.language_codes)
        // With no stored code, the first code is used. A stored code not in the array gives -1, so
        // no entry starts checked.
        val current = codes.indexOf(UserPreferences.sharedPreferences.getString("language", codes[0]))
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.language)
            .setSingleChoiceItems(R.array.language_names, current) { dialog, which ->
                UserPreferences.editor.putString("language", codes[which]).commit()
                LocaleHelper.applyLocale(requireActivity().application)
                dialog.dismiss()
                requireActivity().recreate()
            }
            .create()
    }
}
