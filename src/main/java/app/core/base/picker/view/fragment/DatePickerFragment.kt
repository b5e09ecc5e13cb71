/*
 * The host activity decides what happens with the picked day, checked in a fixed order. A
 * DatePickerCallback receives the full date-time string. The meeting screen gets its date fields
 * rewritten. Any other host is taken as the problem report, whose buffer gets the date before a
 * second dialog asks for the time.
 */
package app.core.base.picker.view.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.meet.core.schedule.view.dialog.DatePickerCallbacks
import org.galsavik.meet.dashboard.view.activity.NewCreateMeetingActivity
import org.galsavik.meet.dashboard.view.activity.ReportAProblemActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks a date, starting at "selectedDate" ("yyyy-MM-dd HH:mm"), and hands it to the screen that
 * asked: a problem report's date, then its time (appendTime); or a meeting's or webinar's day,
 * whose shown times then apply to it.
 */
class DatePickerFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        // The argument is required and must match this pattern or parse throws. Its time of day
        // carries into the result, because only year, month and day are set later.
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(requireArguments().getString("selectedDate")!!)
            ?.let { calendar.time = it }
        val host = requireActivity()
        val dialog = DatePickerDialog(host, { _, year, month, day ->
            calendar.set(year, month, day)
            // This check comes first, so a host implementing the callback goes this way even if it
            // is also one of the two activities.
            if (host is DatePickerCallbacks.DatePickerCallback) {
                host.onDateSelected(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(calendar.time))
                return@DatePickerDialog
            }
            if (host is NewCreateMeetingActivity) {
                host.dateTextView.text = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(calendar.time)
                host.startDateSelection = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(calendar.time)
                // Picking a day drops the earlier start time and end date on the meeting screen.
                host.startTimeSelection = ""
                host.endDateSelection = ""
                host.isDateEditable = true
                host.isToTimeSet = true
                return@DatePickerDialog
            }
            // Any other host must be a ReportAProblemActivity, or this cast throws
            // ClassCastException.
            val activity = host as ReportAProblemActivity
            // The buffer is emptied so a second pick replaces the date rather than adding to it.
            // appendTime then adds the time.
            activity.dateTimeBuffer.setLength(0)
            activity.dateTimeBuffer.append(SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(calendar.time))
            activity.dateView.text = SimpleDateFormat("dd MMM", Locale.ENGLISH).format(calendar.time)
            TimePickerDialog(activity, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                // The time is written on a 12-hour clock with AM or PM, so 14:05 becomes "02:05
                // PM".
                activity.appendTime(SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.time))
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        if (host is NewCreateMeetingActivity) {
            // Only the meeting screen blocks past days; report dates have no lower limit.
            dialog.datePicker.minDate = System.currentTimeMillis() - 1000
        }
        return dialog
    }
}
