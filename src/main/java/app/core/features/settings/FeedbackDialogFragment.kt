/*
 * Shows a feedback box whose send button trims the text, rejects blank input inline, and otherwise
 * posts it as the single field "feedback" through the API service. The request runs in a coroutine
 * tied to the fragment's lifecycle. Success toasts a confirmation and then dismisses the dialog.
 * Any exception leaves the dialog open and toasts the message NetworkUtility derives from it.
 */
package app.core.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.main.core.common.ui.MessageUtils
import app.main.core.network.NetworkUtility
import com.galsavik.rilconferences.R
import kotlinx.coroutines.launch

/**
 * Sends the user's feedback to the backend.
 */
class FeedbackDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_feedback, container, false)
        val text = view.findViewById<EditText>(R.id.feedback_text)
        view.findViewById<View>(R.id.send_feedback).setOnClickListener {
            val feedback = text.text.toString().trim()
            // Whitespace-only input trims to empty and is caught here, so no request is made.
            if (feedback.isEmpty()) {
                text.error = getString(R.string.feedback_blank)
                return@setOnClickListener
            }
            // Taken once here so the coroutine uses the application context for the service and
            // for both toasts.
            val context = requireContext().applicationContext
            lifecycleScope.launch {
                try {
                    NetworkUtility.getInstance(context).apiService.sendFeedback(mapOf("feedback" to feedback))
                    MessageUtils.showToast(context, getString(R.string.feedback_sent))
                    dismiss()
                } catch (e: Exception) {
                    MessageUtils.showToast(context, NetworkUtility.getErrorMessage(e))
                }
            }
        }
        return view
    }
}
