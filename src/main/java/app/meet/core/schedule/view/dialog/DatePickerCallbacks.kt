/*
 * Groups the one callback interface through which the date picker, the time picker and the ticker
 * dialog report their results to the screen that opened them.
 */
package app.meet.core.schedule.view.dialog

/** What the date and time pickers and the ticker dialog hand back to the webinar schedule screen. */
object DatePickerCallbacks {
    interface DatePickerCallback {
        /** The picked day, "yyyy-MM-dd HH:mm". */
        fun onDateSelected(date: String)

        /** The picked time, "HH:mm". */
        fun onTimeSelected(time: String)

        /** The ticker text entered; null or empty when none was. */
        fun onTickerTextChanged(text: String?)
    }
}
