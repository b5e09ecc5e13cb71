/*
 * Edits a meeting's repeat rule through dialogs and sends it back as the screen's result. The rule
 * lives on NewRepeatMeetingActivity: frequencyValue holds the shown label, dayItems the weekday
 * ticks, and endDate the chosen end as yyyy-MM-dd. Each edit saves the days first. Then show()
 * writes the state into the activity's intent and calls recreate(), which restarts the activity
 * with that same intent. frequency() reads the rule back from the label every time, so the label
 * is the only record of which rule is chosen.
 */
package app.common.core.dashboard.view.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.galsavik.rilconferences.R
import org.galsavik.meet.dashboard.view.activity.NewRepeatMeetingActivity
import org.galsavik.meet.dashboard.view.activity.NewRepeatMeetingActivity.Companion.toSelectionFlags
import org.galsavik.meet.planmeeting.model.RepeatMeetingFrequency
import org.json.JSONArray
import shared.ui.common.utils.KeyboardUtils
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Every frequency needs an entry here. show() looks labels up with getValue, which throws for a
 * missing key, and frequency() only finds rules listed here.
 */
private val LABELS = mapOf(
    RepeatMeetingFrequency.NEVER to R.string.never, RepeatMeetingFrequency.DAILY to R.string.daily,
    RepeatMeetingFrequency.WEEKLY to R.string.weekly, RepeatMeetingFrequency.MONTHLY to R.string.monthly)

/** The rule the screen shows, from its label ("Never" when none matches). */
private fun NewRepeatMeetingActivity.frequency() =
    LABELS.entries.firstOrNull { getString(it.value) == frequencyValue || it.key.name.equals(frequencyValue, true) }?.key
        ?: RepeatMeetingFrequency.NEVER

/**
 * Gives year, month and day with English digits, the form that endDate and selectedStartDate keep
 * and that describe() parses back.
 */
private fun isoDate(calendar: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.time)

/** The rule's end: the chosen date, else the default span from the start. */
private fun NewRepeatMeetingActivity.endDateOrDefault(frequency: RepeatMeetingFrequency): String =
    endDate.ifEmpty { isoDate(Calendar.getInstance().apply { add(Calendar.MONTH, frequency.defaultMonths) }) }

/** The sentence that describes the rule, e.g. "Occurs every Mon, Wed until …". */
private fun NewRepeatMeetingActivity.describe(frequency: RepeatMeetingFrequency): String {
    // endDate must be empty or in yyyy-MM-dd, since parse throws otherwise. The date is worked out
    // even for NEVER, whose sentence does not use it.
    val until = SimpleDateFormat("EEE dd MMM, yyyy", Locale.ENGLISH).format(
        SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(endDateOrDefault(frequency))!!)
    return when (frequency) {
        RepeatMeetingFrequency.NEVER -> getString(R.string.will_never_repeat)
        RepeatMeetingFrequency.DAILY -> getString(R.string.occurs_every, until)
        // Each selected day is cut to its first three characters, so every dayName must be at
        // least that long.
        RepeatMeetingFrequency.WEEKLY -> getString(R.string.occurs_every_weekly,
            dayItems.filter { it.selected }.joinToString(", ") { it.dayName.substring(0, 3) }, until)
        // The monthly day is today's day of month, not the start date's: on the 3rd,
        // toOrdinalString gets "3".
        RepeatMeetingFrequency.MONTHLY -> getString(R.string.occurs_every_month_on,
            toOrdinalString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()), until)
    }
}

/** Shows the screen again for the changed rule. */
private fun NewRepeatMeetingActivity.show(frequency: RepeatMeetingFrequency) {
    // The label is kept rather than the enum, so frequency() must match it back after the restart.
    frequencyValue = getString(LABELS.getValue(frequency))
    // recreate() reuses this intent, so these extras are how the state reaches the new instance.
    intent.putExtra("frequencyValue", frequencyValue).putExtra("note", describe(frequency))
        .putExtra("endDate", endDate).putExtra("selectedDay", selectedDay).putExtra("selectedStartDate", selectedStartDate)
    recreate()
}

/** Keeps the days picked on the screen as the flags the screen reads back. */
private fun NewRepeatMeetingActivity.keepSelectedDays() {
    // Runs before each show(), which copies selectedDay and selectedStartDate into the intent.
    selectedDay = JSONArray(toSelectionFlags(dayItems)).toString()
    if (selectedStartDate.isEmpty()) selectedStartDate = isoDate(Calendar.getInstance())
}

/** Picks never, daily, weekly or monthly; the end date goes back to the default span. */
class FrequencyClickListener(private val activity: NewRepeatMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The entries follow values() order, so which indexes frequencies directly.
        // frequency().value must be the rule's position in that order for the right entry to start
        // checked.
        val frequencies = RepeatMeetingFrequency.values()
        AlertDialog.Builder(activity)
            .setSingleChoiceItems(frequencies.map { activity.getString(it.stringResId) }.toTypedArray(),
                activity.frequency().value) { dialog, which ->
                dialog.dismiss()
                // Clearing the end makes endDateOrDefault count the new rule's defaultMonths from
                // today.
                activity.endDate = ""
                // With no day ticked, today's weekday is ticked by name, so the weekly sentence
                // and flags have a day whenever a name matches.
                if (activity.dayItems.none { it.selected }) {
                    activity.dayItems.find { it.dayName == KeyboardUtils.getTodayName(activity) }?.selected = true
                }
                activity.keepSelectedDays()
                activity.show(frequencies[which])
            }
            .show()
    }
}

/** Picks the weekdays of a weekly rule. */
class SelectDayClickListener(private val activity: NewRepeatMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val days = activity.dayItems
        // Ticks write into dayItems as they happen. OK with none ticked returns without saving or
        // restarting.
        AlertDialog.Builder(activity)
            .setMultiChoiceItems(days.map { it.dayName }.toTypedArray(), days.map { it.selected }.toBooleanArray()) { _, which, checked ->
                days[which].selected = checked
            }
            .setPositiveButton(R.string.dialog_button_ok) { _, _ ->
                if (days.none { it.selected }) return@setPositiveButton
                activity.keepSelectedDays()
                activity.show(activity.frequency())
            }
            .show()
    }
}

/** Picks the last day the rule applies. */
class EndDateClickListener(private val activity: NewRepeatMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val calendar = Calendar.getInstance()
        val picker = DatePickerDialog(activity, { _, year, month, day ->
            calendar.set(year, month, day)
            activity.endDate = isoDate(calendar)
            activity.keepSelectedDays()
            activity.show(activity.frequency())
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // The picker opens on today, and a minDate at this instant stops earlier days from being
        // picked.
        picker.datePicker.minDate = calendar.timeInMillis
        picker.show()
    }
}

/** Leaves without changing the rule. */
class BackClickListener(private val activity: NewRepeatMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) = activity.finish()
}

/**
 * Returns the rule (result 777): REPEAT_VALUE its label, REPEAT_TEXT its sentence and REPEAT_OBJECT
 * {repeat, daysOfWeek, weeksInMonth, dateInMonth, endDate, repeatUntill}.
 */
class DoneClickListener(private val activity: NewRepeatMeetingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val frequency = activity.frequency()
        val never = frequency == RepeatMeetingFrequency.NEVER
        val weekly = frequency == RepeatMeetingFrequency.WEEKLY
        // daysOfWeek gets the weekday flags only for WEEKLY and seven zeros otherwise, and
        // weeksInMonth is always five zeros. dateInMonth is today's day of month for MONTHLY and
        // empty otherwise. NEVER leaves endDate and repeatUntill empty.
        val repeat = JSONObject()
            .put("repeat", frequency.apiValue)
            .put("daysOfWeek", JSONArray(if (weekly) activity.toSelectionFlags(activity.dayItems) else List(7) { 0 }))
            .put("weeksInMonth", JSONArray(List(5) { 0 }))
            .put("dateInMonth", if (frequency == RepeatMeetingFrequency.MONTHLY) Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString() else "")
            .put("endDate", if (never) "" else activity.endDateOrDefault(frequency))
            .put("repeatUntill", if (never) "" else "date")
        // REPEAT_TEXT comes from the same describe() as the on-screen note, so both read alike for
        // the same state.
        activity.setResult(777, Intent().putExtra("REPEAT_VALUE", activity.frequencyValue)
            .putExtra("REPEAT_TEXT", activity.describe(frequency)).putExtra("REPEAT_OBJECT", repeat.toString()))
        activity.finish()
    }
}
