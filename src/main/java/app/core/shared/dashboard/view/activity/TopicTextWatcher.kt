/*
 * After each edit, compares the topic length with the integer resource limit and sets or clears
 * the error on the subject field.
 */
package app.core.shared.dashboard.view.activity

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.galsavik.rilconferences.R

/** Says as soon as the meeting topic is longer than allowed. */
class TopicTextWatcher(private val activity: Activity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val max = activity.resources.getInteger(R.integer.max_length_meeting_name)
        // Null counts as length 0. For example, with a limit of 50, 50 characters clear the error
        // and 51 set it.
        activity.findViewById<EditText>(R.id.editText_subject).error =
            if ((s?.length ?: 0) > max) activity.getString(R.string.plan_a_meeting_topic_length_error) else null
    }
}
