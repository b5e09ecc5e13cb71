/*
 * Builds date strings for repeat settings from the device clock, always with English names and
 * fixed SimpleDateFormat patterns whatever the device's language, and reads the device's first
 * configured locale. isDefaultEndDate and getDateAfterMonths both count months from the current
 * moment through afterMonths, so both follow the same month arithmetic.
 */
package shared.ui.common.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Dates of repeat rules: default end dates, today's name, the monthly description. */
object KeyboardUtils {
    /**
     * Calendar.add keeps the day of the month where it can and otherwise clamps it to the last day
     * of the target month.
     */
    private fun afterMonths(months: Int): Calendar = Calendar.getInstance().apply { add(Calendar.MONTH, months) }

    /** No end date, or the one the default span of that many months gives. */
    @JvmStatic
    fun isDefaultEndDate(endDate: String, months: Int) =
        endDate.isEmpty() || endDate == SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(afterMonths(months).time)

    @JvmStatic
    fun getTodayName(context: Context): String =
        SimpleDateFormat("EEEE", Locale.ENGLISH).format(Calendar.getInstance().time)

    /** "Day 15 of every month", from today. */
    @JvmStatic
    fun getMonthlyDescription(): String = "Day " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " of every month"

    @JvmStatic
    fun getSelectedLocale(context: Context): Locale = context.resources.configuration.locales[0]

    @JvmStatic
    fun getDateAfterMonths(months: Int): String = SimpleDateFormat("EEE dd MMM, yyyy", Locale.ENGLISH).format(afterMonths(months).time)
}
