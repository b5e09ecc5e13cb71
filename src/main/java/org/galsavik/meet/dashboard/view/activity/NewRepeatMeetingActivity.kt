/*
 * Shows and edits how a meeting repeats: the frequency, the weekdays it falls on and when
 * repeating ends. onCreate reads the current choices from the launching intent into public fields
 * and builds the weekday and week item lists from string arrays. It then lays out the screen for
 * the chosen frequency, showing or hiding the day and end-date rows and filling in their labels.
 * Click handling goes to separate listener objects, each built with this activity. The helper
 * methods turn day flags, numbers, dates and month offsets from the same fields into display text.
 */
package org.galsavik.meet.dashboard.view.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galsavik.rilconferences.R
import app.common.core.dashboard.view.activity.model.DayItem
import app.common.core.dashboard.view.activity.model.WeekItem
import app.main.core.dashboard.ui.home.BaseDashboardActivity
import app.common.core.dashboard.view.activity.BackClickListener
import app.common.core.dashboard.view.activity.DoneClickListener
import app.common.core.dashboard.view.activity.EndDateClickListener
import app.common.core.dashboard.view.activity.FrequencyClickListener
import app.common.core.dashboard.view.activity.SelectDayClickListener
import app.common.core.constants.WeekDayNames
import org.galsavik.meet.common.utilities.HelperUtility
import shared.ui.common.utils.KeyboardUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray

class NewRepeatMeetingActivity : BaseDashboardActivity() {
    /**
     * Filled from R.array.week_array by initWeekItems, which clears it first, so repeated calls
     * never leave duplicate entries.
     */
    var weekItems = ArrayList<WeekItem>()
    /**
     * Holds one DayItem per entry of R.array.days_in_week, in that order. The frequency branches
     * in onCreate mark entries as selected, so initDayItems must run before them or the marks
     * would land on an empty or stale list.
     */
    var dayItems: ArrayList<DayItem> = ArrayList()
    var pendingNote = ""
    var note = ""

    /**
     * These fields hold the intent extras. Each is an empty string when its extra is missing,
     * except frequencyValue, which falls back to "Never".
     */
    var endDate = ""
    /**
     * Assigned only in the Monthly branch of onCreate, from KeyboardUtils.getMonthlyDescription.
     */
    var monthlyDescription = ""
    /**
     * Holds the text of a JSON array with one entry per weekday. The Weekly branch reads it both
     * as JSON and as raw characters.
     */
    var selectedDay = ""
    var repeatLabel :String? =null
    var frequencyValue = ""
    var selectedFromTime = ""
    var selectedStartDate = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_new_repeat_meeting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait. Devices flagged by the isTablet boolean resource keep
        // free rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
            // A null intent or missing extras fall back to defaults, so none of these fields is
            // ever null.
            frequencyValue = intent?.extras?.getString("frequencyValue") ?: "Never"
            note = intent?.extras?.getString("note") ?: ""
            endDate = intent?.extras?.getString("endDate") ?: ""
            selectedDay = intent?.extras?.getString("selectedDay") ?: ""
            selectedFromTime = intent?.extras?.getString("selectedFromTime") ?: ""
            selectedStartDate = intent?.extras?.getString("selectedStartDate") ?: ""

        findViewById<TextView>(R.id.textView_frequency_value).text = frequencyValue
        findViewById<TextView>(R.id.note).text = note

        // Both lists are rebuilt before the when block because the Weekly and Monthly branches set
        // selected flags on dayItems.
        initDayItems()
        initWeekItems()
        // Each case matches both the English literal and the localized string, so a value passed
        // in either form picks the same layout. A value that matches neither changes no
        // visibility, and the rows stay as the layout file defines them.
        when (findViewById<TextView>(R.id.textView_frequency_value).text) {
            "Never", getString(R.string.never) -> {
                // Never replaces any passed note with the fixed will_never_repeat text and hides
                // both the day row and the end-date row.
                findViewById<TextView>(R.id.note).text = getString(R.string.will_never_repeat)
                findViewById<ConstraintLayout>(R.id.select_day_container).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.end_date_container).visibility = View.GONE
            }
            "Daily", getString(R.string.daily) -> {
                findViewById<ConstraintLayout>(R.id.select_day_container).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.end_date_container).visibility = View.VISIBLE
                // isDefaultEndDate is given a month count for each frequency: 3 here, 6 for Weekly
                // and 12 for Monthly. When it returns true, the row shows the default_months text
                // with that count. Otherwise it shows endDate, formatted by HelperUtility from
                // yyyy-MM-dd.
                findViewById<TextView>(R.id.end_date_selected_value).text =
                    if (KeyboardUtils.isDefaultEndDate(endDate, 3))
                        getString(
                            R.string.default_months,
                            "3"
                        ) else HelperUtility.formatDate(
                        endDate, "yyyy-MM-dd"
                    )
                findViewById<TextView>(R.id.note).visibility = View.VISIBLE
                findViewById<TextView>(R.id.note).text = note
            }

            "Weekly", getString(R.string.weekly) -> {
                // This local list is used only to build the summary text; dayItems is updated
                // separately below.
                var dayWrapper = ArrayList<DayItem>()
                findViewById<TextView>(R.id.note).text = note
                findViewById<ConstraintLayout>(R.id.select_day_container).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.select_day_container).isEnabled = true
                findViewById<ImageView>(R.id.right_arrow)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.textView_select_days).text =
                    getString(R.string.select_days)
                findViewById<TextView>(R.id.textView_select_value).text = ""
                findViewById<View>(R.id.divider1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.end_date_container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.end_date_selected_value).text =
                    if (KeyboardUtils.isDefaultEndDate(endDate, 6))
                        getString(
                            R.string.default_months,
                            "6"
                        ) else HelperUtility.formatDate(
                        endDate, "yyyy-MM-dd"
                    )

                // With no start date, the label shows today's name and the DayItem with that name
                // is marked, so the weekly choice begins with today selected.
                if (selectedStartDate.isEmpty()) {
                    findViewById<TextView>(R.id.textView_select_value).text =
                        KeyboardUtils.getTodayName(
                            this@NewRepeatMeetingActivity
                        )
                    dayItems.map {
                        if (it.dayName == KeyboardUtils.getTodayName(
                                this@NewRepeatMeetingActivity
                            )
                        ) it.selected = true
                    }
                } else {
                    // selectedDay holds a JSON array of "0"/"1" flags, one per weekday
                    findViewById<TextView>(R.id.textView_select_value).text =
                        JSONArray(this@NewRepeatMeetingActivity.selectedDay).let { jA ->
                            Array(jA.length()) { jA.getString(it) }
                        }.let {
                            // Walks the indices of WeekDayNames.dayNames and reads the same index
                            // from the JSON array and from days_in_week, so both need at least
                            // that many entries or indexing throws. An entry of "0" leaves the day
                            // unselected; any other value selects it.
                            for (i in WeekDayNames.dayNames.indices) {
                                if (it[i] == "0")
                                    dayWrapper.add(
                                        DayItem(
                                            resources.getStringArray(R.array.days_in_week)[i],
                                            false
                                        )
                                    )
                                else
                                    dayWrapper.add(
                                        DayItem(
                                            resources.getStringArray(R.array.days_in_week)[i],
                                            true
                                        )
                                    )
                            }
                            // Joins the first three characters of each selected day name with ",
                            // ". For example, if only the entries named Monday and Wednesday are
                            // flagged, the label reads "Mon, Wed". A name shorter than three
                            // characters makes substring throw.
                            var selectedDaysText = ""
                            dayWrapper.forEach { dayItem ->
                                if (dayItem.selected) selectedDaysText += (if (selectedDaysText.isNotEmpty()) ", " + dayItem.dayName.substring(
                                    0,
                                    3
                                ) else dayItem.dayName.subSequence(0, 3))
                            }
                            return@let selectedDaysText
                        }
                    // Sets dayItems from the raw text: it drops the first and last characters,
                    // removes commas, and compares the character at each index with '1'. For
                    // example, [1,0,1] becomes "101", which selects the first and third items. The
                    // resulting text needs at least one character per day item or get throws.
                    dayItems.mapIndexed { index, dayItem ->
                        dayItem.selected =
                            selectedDay.substring(1, selectedDay.length - 1).replace(",", "")
                                .get(
                                    index
                                ) == '1'
                    }
                }
            }

            "Monthly", getString(R.string.monthly) -> {
                // Monthly shows a fixed description instead of a day picker. The row stays visible
                // but disabled, and INVISIBLE hides its arrow while keeping the arrow's space in
                // the layout.
                monthlyDescription =
                    KeyboardUtils.getMonthlyDescription()
                findViewById<TextView>(R.id.note).text = note
                findViewById<ConstraintLayout>(R.id.select_day_container).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.select_day_container).isEnabled = false
                findViewById<ImageView>(R.id.right_arrow)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.textView_select_days).text = getString(R.string.on_days)
                findViewById<TextView>(R.id.textView_select_value).text = ""
                findViewById<View>(R.id.divider1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.end_date_container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.end_date_selected_value).text =
                    if (KeyboardUtils.isDefaultEndDate(endDate, 12))
                        getString(
                            R.string.default_months,
                            "12"
                        ) else HelperUtility.formatDate(
                        endDate, "yyyy-MM-dd"
                    )

                findViewById<TextView>(R.id.textView_select_value).text =
                    KeyboardUtils.getMonthlyDescription()

                // As in Weekly with no start date, the DayItem whose name equals today's name is
                // marked selected.
                dayItems.map {
                    if (it.dayName == KeyboardUtils.getTodayName(
                            this@NewRepeatMeetingActivity
                        )
                    ) it.selected = true
                }
            }
        }
        // Each listener is built with this activity as its only argument, and all are attached
        // after the frequency layout above is applied.
        findViewById<ConstraintLayout>(R.id.frequency_container).setOnClickListener(
            FrequencyClickListener(
                this@NewRepeatMeetingActivity
            )
        )
        findViewById<ConstraintLayout>(R.id.select_day_container).setOnClickListener(
            SelectDayClickListener(
                this@NewRepeatMeetingActivity
            )
        )
        findViewById<ConstraintLayout>(R.id.end_date_container).setOnClickListener(
            EndDateClickListener(
                this@NewRepeatMeetingActivity
            )
        )
        findViewById<ImageView>(R.id.back_button).setOnClickListener(
            BackClickListener(
                this@NewRepeatMeetingActivity
            )
        )
        findViewById<TextView>(R.id.done_button).setOnClickListener(
            DoneClickListener(
                this@NewRepeatMeetingActivity
            )
        )
    }

    companion object {
        // Maps each day to 1 when selected, otherwise 0
        @JvmStatic
        fun NewRepeatMeetingActivity.toSelectionFlags(
            dayItems: ArrayList<DayItem>,
        ): ArrayList<Int> {
            // Order follows dayItems. With seven items where only the first and third are
            // selected, the result is [1, 0, 1, 0, 0, 0, 0].
            return dayItems.map { if (it.selected) 1 else 0 } as ArrayList<Int>
        }
    }

    /**
     * Parses the text as an Int, so non-numeric input throws NumberFormatException. 1, 21 and 31
     * take "st", 2 and 22 take "nd", 3 and 23 take "rd", and every other value takes "th"; for
     * example, "11" gives "11th" and "22" gives "22nd".
     */
    fun toOrdinalString(number: String) = number.toInt().let {
        when (it) {
            1, 21, 31 -> "${it}st"
            2, 22 -> "${it}nd"
            3, 23 -> "${it}rd"
            else -> "${it}th"
        }
    }

    /**
     * Parses the date as yyyy-MM-dd with English rules and formats the full weekday name in the
     * user's selected locale. If the text fails to parse, the stack trace is printed and an empty
     * string is returned.
     */
    fun getDayName(date: String): String {
        return SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH
        ).let { sd ->
            SimpleDateFormat(
                "EEEE",
                KeyboardUtils.getSelectedLocale(
                    this@NewRepeatMeetingActivity
                )
            ).let { sdf ->
                try {
                    sdf.format(sd.parse(date) ?: Date())
                } catch (er: ParseException) {
                    er.printStackTrace()
                    ""
                }
            }
        }
    }

    /**
     * Clearing first means each call yields exactly one DayItem per resource entry, each built
     * from its name alone.
     */
    fun initDayItems() {
        dayItems.clear()
        resources.getStringArray(R.array.days_in_week).forEach {
            dayItems.add(DayItem(it))
        }
    }

    fun initWeekItems() {
        weekItems.clear()
        resources.getStringArray(R.array.week_array).forEach {
            weekItems.add(WeekItem(it))
        }
    }

 // Shifts the selected start date by the given number of months and formats it for display
 fun formatDateOffsetMonths(offset: Int): String {
        // Tries selectedFromTime first, then selectedStartDate, then
        // KeyboardUtils.getDateAfterMonths. Both parsed strings must be yyyy-MM-dd; one that
        // cannot be parsed throws ParseException out of this method, since nothing here catches
        // it.
        val gCal = Calendar.getInstance()
        return if (selectedFromTime.isNotEmpty()) {
            val fromDate: Date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(selectedFromTime) ?: Date()
            gCal.time = fromDate
            // Calendar.add carries into the year when needed and clamps the day to the target
            // month's length, so day 31 plus one month into a 30-day month gives day 30. A
            // negative offset moves backward.
            gCal.add(
                Calendar.MONTH,
                offset
            )
            SimpleDateFormat(
                "EEE dd MMM, yyyy",
                Locale.ENGLISH
            ).format(gCal.time)
        } else if (selectedStartDate.isNotEmpty()) {
            SimpleDateFormat(
                "hh:mm a",
                Locale.ENGLISH
            ).format(Date())
            val dateFormat = SimpleDateFormat(
                "EEE dd MMM, yyyy",
                Locale.ENGLISH
            )
            val startDate = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.ENGLISH
            ).parse(selectedStartDate) ?: Date()
            gCal.time = startDate
            gCal.add(
                Calendar.MONTH,
                offset
            )
            dateFormat.format(gCal.time)
        } else KeyboardUtils.getDateAfterMonths(offset)
    }
}
