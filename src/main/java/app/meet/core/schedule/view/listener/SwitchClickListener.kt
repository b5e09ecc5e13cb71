/*
 * When the ticker switch is clicked into its checked state, shows a dialog with a text field and
 * reports the entered text through DatePickerCallback.
 */
package app.meet.core.schedule.view.listener

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.meet.core.schedule.view.dialog.DatePickerCallbacks
import com.galsavik.rilconferences.R

/** Turning the ticker switch on asks for the ticker text and hands it back (null when cancelled). */
class SwitchClickListener(private val callback: DatePickerCallbacks.DatePickerCallback) : View.OnClickListener {
    override fun onClick(view: View) {
        // A click that leaves the switch unchecked does nothing, so unchecking never reports null
        // to the callback; only the dialog's cancel paths do.
        if (!(view as CompoundButton).isChecked) return
        val input = EditText(view.context).apply { id = R.id.et_ticker_text }
        // Done reports the trimmed text, so blank input arrives as an empty string, not null.
        // Cancel and dismissing the dialog both report null.
        AlertDialog.Builder(view.context).setTitle(R.string.ticker_text).setView(input)
            .setPositiveButton(R.string.done) { _, _ -> callback.onTickerTextChanged(input.text.toString().trim()) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback.onTickerTextChanged(null) }
            .setOnCancelListener { callback.onTickerTextChanged(null) }
            .show()
    }
}
