/*
 * Shows a 12-hour time picker that opens at the time in the "selectedDate" argument, then writes
 * the chosen time back to the host activity. A host that implements DatePickerCallback gets the
 * time as a zero-padded 24-hour string, so 9:05 arrives as "09:05". Any other host is treated as
 * NewCreateMeetingActivity. For that host, the picked time is joined to the date its label shows
 * and written to its start or end fields. Which end is written depends on the host's
 * isFromTimeSelected flag, read at the moment a time is picked.
 */
package app.core.shared.schedule.view.dialog

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.meet.core.schedule.view.dialog.DatePickerCallbacks
import org.galsavik.meet.dashboard.view.activity.NewCreateMeetingActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks the start or the end time of a meeting (starting at "selectedDate", "yyyy-MM-dd HH:mm"),
 * on the date the screen shows, and hands it to the schedule screen (to a webinar's as "HH:mm").
 */
class TimePickerFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val calendar = Calendar.getInstance()
        // The argument must follow the yyyy-MM-dd HH:mm pattern, and its hour and minute become
        // the dialog's starting time. The same format object later writes the stored selections.
        format.parse(requireArguments().getString("selectedDate").orEmpty())?.let { calendar.time = it }
        (requireActivity() as? DatePickerCallbacks.DatePickerCallback)?.let { webinar ->
            return TimePickerDialog(requireActivity(), { _, hour, minute ->
                webinar.onTimeSelected(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute))
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
        }
        // A host that is not a DatePickerCallback must be a NewCreateMeetingActivity, or this cast
        // throws ClassCastException.
        val activity = requireActivity() as NewCreateMeetingActivity
        return TimePickerDialog(activity, { _, hour, minute ->
            val day = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(activity.dateTextView.text.toString())
            // The day comes from dateTextView in dd/MM/yyyy, not from the argument, so a pick
            // always lands on the date the screen shows. The captured calendar is overwritten on
            // every pick.
            calendar.time = day!!
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            // Picking 14:30 shows "02:30 PM" on the label and stores the screen's date with
            // "14:30" in the yyyy-MM-dd HH:mm form.
            val text = SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.time)
            if (activity.isFromTimeSelected) {
                activity.fromTextView.text = text
                activity.startTimeSelection = format.format(calendar.time)
            } else {
                activity.toTextView.text = text
                activity.endDateSelection = format.format(calendar.time)
            }
            // Set after either end is picked, not only after the end time.
            activity.isToTimeSet = true
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
    }
}
